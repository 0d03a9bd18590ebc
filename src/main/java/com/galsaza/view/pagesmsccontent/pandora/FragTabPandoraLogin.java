/*
 * Collects Pandora credentials and an optional proxy, submits them through PandoraLoginService and
 * acts on the result. findViews fills the fields from PandoraLoginSessions, using the live session
 * when logged in and the stored login info otherwise. The login button checks the input, shows a
 * loading indicator with a 60-second timeout and calls login with loginCallback. onSuccess turns
 * the result code into a toast and, when the login succeeded, saves the credentials and replaces
 * this page with the station list. Back leads to the station list when a session is logged in, and
 * to the login prompt page otherwise.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.pandora.PandoraLoginService;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class FragTabPandoraLogin extends FragTabPandoraBase {

    /**
     * Created in onCreate, so it exists before the login button can be tapped.
     */
    PandoraLoginService loginService;
    TextView labelView = null;
    TextView registerLabel = null;

    PTRScrollView scrollView;
    TextView titleView;
    Button backButton;
    Button moreButton;
    EditText usernameInput;
    EditText passwordInput;
    TextView proxyToggle;
    EditText proxyHostInput;
    EditText proxyPortInput;
    LinearLayout proxyContainer;
    TextView countryHintView;
    Button loginButton;
    private String savedUsername;
    private String savedPassword;

    /**
     * Holds the 60-second loading timeout and the post that switches to the station list; both
     * callbacks clear it first.
     */
    Handler handler = new Handler();

    PandoraLoginService.LoginCallback loginCallback = new PandoraLoginService.LoginCallback() {
        @Override
        public void onError(Throwable e) {
            // Hides the indicator, cancels the pending timeout and shows the generic failure
            // toast.
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                WAApplication.appInstance.showToast(getActivity(), true,SkinResources.getString("pandora_Fail"));
            }
        }

        @Override
        public void onSuccess(Object data) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            handler.removeCallbacksAndMessages(null);
            SourceItemPandora item = (SourceItemPandora)data;
            // MarkSearch holds a result code, and codes 1 to 6 each pick a string key; for
            // example, 3 selects the wrong email or password message. Any other code leaves errMsg
            // empty, so no toast is shown.
            String msg = item.MarkSearch.trim();
            String errMsg = "";
            if (msg.equals("1")) {
                errMsg = "pandora_Login_successful";
            } else if (msg.equals("2")) {
                errMsg = "pandora_Login_failed";
            } else if (msg.equals("3")) {
                errMsg = "pandora_Wrong_email_address_or_password";
            } else if (msg.equals("4")) {
                errMsg = "pandora_Internal_error";
            } else if (msg.equals("5")) {
                errMsg = "pandora_Pandora_is_not_available_in_your_country__Set_up_a_control_proxy_";
            } else if (msg.equals("6")) {
                errMsg = "pandora_Invalid_Pandora_login";
            }

            if (!StringUtils.isEmpty(errMsg)) {
                if (((SourceItemPandora) data).isLoginOK()) {
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(errMsg));
                } else {
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(errMsg));
                }
            }

            // Only a successful login stores the username, password and proxy in
            // PandoraLoginSessions; the prefill in findViews and the back button read them later.
            if (item.isLoginOK()) {
                PandoraLoginSessions.saveLoginInfo(item.Login_username, item.Login_password, item.Http_proxy);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                // Navigation is posted after the queue was cleared, so the old timeout cannot fire
                // after the page changes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final FragTabPandoraContent fragment = new FragTabPandoraContent();
                        // If the fragment is detached by the time the post runs, nothing happens.
                        if (FragTabPandoraLogin.this.getActivity() == null) return;
                        FragmentNavigator.replaceFragment(FragTabPandoraLogin.this.getActivity(), R.id.vfrag, fragment, false);
                    }
                });
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = new PandoraLoginService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept when the fragment's view is recreated. A View can have only one parent,
        // so the kept view is detached from its old container before it is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_pandora_login, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        findViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void findViews() {
        WAApplication.appInstance.getResources();
        scrollView = (PTRScrollView)rootView.findViewById(R.id.vscroller);
        usernameInput = ((EditText) rootView.findViewById(R.id.vpandora_name));
        passwordInput = ((EditText) rootView.findViewById(R.id.vpandora_pwd));
        labelView = ((TextView) rootView.findViewById(R.id.vpandora_label));
        proxyToggle = (TextView)rootView.findViewById(R.id.vpandora_open);
        countryHintView = (TextView)rootView.findViewById(R.id.vpandora_country_hint_agent);
        registerLabel = (TextView)rootView.findViewById(R.id.vpandora_reg_account);
        proxyHostInput = (EditText)rootView.findViewById(R.id.vpandora_agent);
        proxyPortInput = (EditText)rootView.findViewById(R.id.vpandora_port);
        proxyContainer = (LinearLayout)rootView.findViewById(R.id.vpandora_agent_hide);
        loginButton = (Button)rootView.findViewById(R.id.vpandora_login);
        titleView = ((TextView) rootView.findViewById(R.id.vtitle));
        backButton = ((Button) rootView.findViewById(R.id.vback));
        moreButton = ((Button) rootView.findViewById(R.id.vmore));
        // This page has no top-right action.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);

        usernameInput.setHint(SkinResources.getString("pandora_Your_email"));
        passwordInput.setHint(SkinResources.getString("pandora_Password"));
        proxyToggle.setText(SkinResources.getString("pandora_Proxy"));
        proxyHostInput.setHint(SkinResources.getString("pandora_Proxy"));
        proxyPortInput.setHint(SkinResources.getString("pandora_Port"));
        countryHintView.setText(SkinResources.getString("pandora_If_you_aren_t_in_the_US_or_New_Zealand__please_use_proxy_link"));
        labelView.setText(SkinResources.getString("pandora_Please_login_with_your_Pandora_credentials"));
        registerLabel.setText(SkinResources.getString("pandora_Create_an_account_for_free__Register"));
        loginButton.setText(SkinResources.getString("pandora_Login"));
        titleView.setText(SkinResources.getString("Pandora"));
        // Limits the port field to digits.
        proxyPortInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setJustScrolling(true);
        // fillViewport stretches the form to at least the visible height.
        scrollView.getRefreshableView().setFillViewport(true);

        // Starts with the collapsed arrow; the proxy toggle swaps it.
        setLeftDrawable(R.drawable.icon_pandora_right);

        // A live session supplies the name, the password and the two proxy parts, host first and
        // then port.
        if (PandoraLoginSessions.isLoginOK()) {
            passwordInput.setText(PandoraLoginSessions.Pwd);
            usernameInput.setText(PandoraLoginSessions.Name);
            String[] proxy = PandoraLoginSessions.getLoginProxyInfo();
            proxyHostInput.setText(proxy[0]);
            proxyPortInput.setText(proxy[1]);
        } else {
            // Otherwise the stored login info is used: two entries give username and password, and
            // a third is split by getLoginProxyInfo into host and port. With fewer than two
            // entries, or no third entry, the related fields stay blank because proxy stays an
            // empty array.
            String[] proxy = new String[0];
            String[] loginInfo = PandoraLoginSessions.getLoginInfo();
            if (loginInfo.length >= 2) {
                usernameInput.setText(loginInfo[0]);
                passwordInput.setText(loginInfo[1]);
                if (loginInfo.length > 2) {
                    proxy = PandoraLoginSessions.getLoginProxyInfo(loginInfo[2]);
                }
            }
            if (proxy != null && proxy.length >= 2) {
                proxyHostInput.setText(proxy[0]);
                proxyPortInput.setText(proxy[1]);
            }

        }

        if (this.getActivity() != null) {
            this.getActivity().getWindow().setSoftInputMode(242);
        }

    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
     * minimum size first; without them the icon would have zero size.
     */
    private void setLeftDrawable(int rid) {
        Resources res = getResources();
        Drawable indicator = res.getDrawable(rid);
        indicator.setBounds(0, 0, indicator.getMinimumWidth(), indicator.getMinimumHeight());
        proxyToggle.setCompoundDrawables(indicator, null, null, null);
    }

    @Override
    public void bindListeners() {
        // The target depends on the session at tap time, not on its state when the page opened.
        backButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Back
             */
            @Override
            public void onClick(View v) {
                if (!PandoraLoginSessions.isLoginOK()) {
                    final FragTabPandoraLoginQuery fragment = new FragTabPandoraLoginQuery();
                    if (FragTabPandoraLogin.this.getActivity() == null) return;
                    FragmentNavigator.replaceFragment(FragTabPandoraLogin.this.getActivity(), R.id.vfrag, fragment, false);
                } else {
                    final FragTabPandoraContent fragment = new FragTabPandoraContent();
                    if (FragTabPandoraLogin.this.getActivity() == null) return;
                    FragmentNavigator.replaceFragment(FragTabPandoraLogin.this.getActivity(), R.id.vfrag, fragment, false);
                }

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Log me in
             */
            @Override
            public void onClick(View v) {
                // Fields are read as typed; username and password are passed on untrimmed.
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String proxyHost = proxyHostInput.getText().toString();
                String proxyPort = proxyPortInput.getText().toString();

                if (StringUtils.isEmpty(username)) {
                    String msg = SkinResources.getString("pandora_Please_enter_your_Pandora_email_address");
                    WAApplication.appInstance.showToast(getActivity(), true,msg);
                    return;
                }

                if (StringUtils.isEmpty(password)) {
                    String msg = SkinResources.getString("pandora_Please_enter_your_Pandora_password");
                    WAApplication.appInstance.showToast(getActivity(), true,msg);
                    return;
                }

                // Host and port are joined with a colon: host h and port 8080 give h:8080. If both
                // are blank or only spaces, the result trims to a lone colon and becomes empty,
                // meaning no proxy. A host alone gives h: unchanged.
                String proxyAddrPort = proxyHost + ":" + proxyPort;
                if (proxyAddrPort.trim().equals(":")) {
                    proxyAddrPort = "";
                }

                // A username or password made only of spaces stops here with no toast.
                if (username.trim().length() == 0)
                    return;
                if (password.trim().length() == 0)
                    return;

                // If no callback arrives, the indicator is hidden after 60 seconds; both callbacks
                // cancel this post.
                WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }, 60000);
                loginService.login(username, password, proxyAddrPort, loginCallback);
                // Recorded after the request is sent; the callback reads the credentials from the
                // result item instead.
                savedUsername = username;
                savedPassword = password;
            }
        });

        proxyToggle.setOnClickListener(new View.OnClickListener() {
            /**
             * Shows or hides the proxy address fields
             */
            @Override
            public void onClick(View v) {
                // GONE rather than INVISIBLE takes the proxy fields out of the layout, so the form
                // closes up. The arrow points right when the fields are closed and down when they
                // are open.
                if (proxyContainer.getVisibility() == View.VISIBLE) {
                    proxyContainer.setVisibility(View.GONE);
                    setLeftDrawable(R.drawable.icon_pandora_right);
                } else {
                    proxyContainer.setVisibility(View.VISIBLE);
                    setLeftDrawable(R.drawable.icon_pandora_down);
                }
                rootView.postInvalidate();
            }
        });
    }

    @Override
    public void applyTheme() {
        applyTextColors();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinChangeMessage) {
            onSkinChanged();
        }
    }

    @Override
    public void onSkinChanged() {

    }

    /**
     * Gives the inputs, labels and proxy toggle the theme's primary text color.
     */
    private void applyTextColors() {
        usernameInput.setTextColor(ThemeColors.textColorPrimary);
        passwordInput.setTextColor(ThemeColors.textColorPrimary);
        proxyHostInput.setTextColor(ThemeColors.textColorPrimary);
        proxyPortInput.setTextColor(ThemeColors.textColorPrimary);
        labelView.setTextColor(ThemeColors.textColorPrimary);
        proxyToggle.setTextColor(ThemeColors.textColorPrimary);
        countryHintView.setTextColor(ThemeColors.textColorPrimary);
        registerLabel.setTextColor(ThemeColors.textColorPrimary);
    }

}
