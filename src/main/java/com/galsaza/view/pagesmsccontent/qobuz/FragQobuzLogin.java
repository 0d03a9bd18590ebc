/*
 * Qobuz login screen. initViews fills the fields from the account stored in AccountManager. One
 * shared click listener decides by view identity between the back, more (no action), login and
 * password-visibility buttons. Login checks for an empty username and then an empty password,
 * shows a loading indicator, and calls QobuzApi.login with the password encrypted. On success it
 * saves the account and swaps this fragment for the main Qobuz content; on failure it shows a
 * toast. A touch on the root view clears focus and hides the keyboard.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.ndk.WiimuNDK;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.DialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

public class FragQobuzLogin extends FragQobuzBase
{
    private TextView titleView = null;

    // 返回按钮
    private Button backButton = null;

    // 菜单更多按钮
    private Button moreButton = null;

    // Login
    private Button loginButton = null;

    /**
     * Bound to the looper of the thread that constructs the fragment; used to post the navigation
     * that follows a successful login.
     */
    final private Handler handler3 = new Handler();

    private EditText usernameEdit = null;
    private EditText passwordEdit = null;
    private ImageView passwordToggle;

    /**
     * Stored account read from AccountManager in initViews; when present, its saved credentials
     * prefill both fields.
     */
    private QobuzGetUserInfoItem userInfo = null;

    public FragQobuzLogin()
    {
    }

    @Override
    public void initViews()
    {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // 返回按钮
        backButton = (Button) rootView.findViewById(R.id.vback);
        // 菜单更多按钮
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // 用户名
        usernameEdit = (EditText) rootView.findViewById(R.id.veditname);
        // 密码
        passwordEdit = (EditText) rootView.findViewById(R.id.veditpwd);

        passwordToggle = (ImageView) rootView.findViewById(R.id.pw_visibility);
        
        // Login
        loginButton = (Button) rootView.findViewById(R.id.vconfirm);
        loginButton.setText(SkinResources.getString("qobuz_Login"));
        titleView.setText(SkinResources.getString("qobuz_Qobuz"));

        initPageView(rootView);

        // 更多
        moreButton.setVisibility(View.INVISIBLE);
        // The icon is set even though the button is hidden and its click branch does nothing.
        moreButton.setBackgroundResource(R.drawable.selector_icon_qobuz_more);

        usernameEdit.setHint(SkinResources.getString("qobuz_Email_Username"));

        passwordEdit.setHint(SkinResources.getString("qobuz_Password"));

        userInfo = AccountManager.getInstance().getUserInfo();
        if(userInfo != null)
        {
            usernameEdit.setText(userInfo.username);
            // The saved password is the plain text that onSuccess stores, so it can be put
            // straight back into the field.
            passwordEdit.setText(userInfo.password);
        }
    }

    @Override
    public void bindListeners()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);
        // Returning false leaves the touch unconsumed; hasFocus is true when the root or any child
        // has focus, so this fires while an input field is focused.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(rootView.hasFocus()) {
                    rootView.clearFocus();
                    hideKeyboard(usernameEdit);
                    hideKeyboard(passwordEdit);
                }
                return false;
            }
        });
    }

    @Override
    public void applyTheme()
    {
        Resources resource = WAApplication.appInstance.getResources();
        Drawable buttonShape = resource.getDrawable(R.drawable.btn_background);
        // The drawable is wrapped before tinting so the tint applies to the wrapper; the tint is a
        // colour state list built from the theme's gradient start and end colours.
        buttonShape = SkinResources.wrapDrawable(buttonShape);
        buttonShape = SkinResources.tintDrawable(buttonShape, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        loginButton.setBackground(buttonShape);
        loginButton.setTextColor(ThemeColors.buttonTextColor);

        Drawable usernameDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
        // The tint helper may return null, in which case the field keeps its layout-defined icon.
        usernameDrawable = SkinResources.tintDrawable(WAApplication.appInstance, usernameDrawable, ThemeColors.titleColor);
        if(null != usernameDrawable) {
            usernameEdit.setCompoundDrawablesWithIntrinsicBounds(usernameDrawable, null, null, null);
        }
        usernameEdit.setTextColor(ThemeColors.titleColor);

        Drawable passwordDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
        passwordDrawable = SkinResources.tintDrawable(WAApplication.appInstance, passwordDrawable, ThemeColors.titleColor);
        if(null != passwordDrawable) {
            passwordEdit.setCompoundDrawablesWithIntrinsicBounds(passwordDrawable, null, null, null);
        }
        passwordEdit.setTextColor(ThemeColors.titleColor);
    }

    /**
     * Shared by all four buttons and dispatched by comparing v against each stored view.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (backButton == v)
            {
                // Focus is cleared and the keyboard hidden before navigating back, so the keyboard
                // does not stay open over the previous page.
                rootView.clearFocus();
                hideKeyboard(usernameEdit);
                hideKeyboard(passwordEdit);
                onBack();

            }
            else if (moreButton == v)
            {

            }
            else if (loginButton == v)
            {
                // 判断用户名及密码是否为空
                final String username = usernameEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                // Only the username is checked first; an empty password is reported only once a
                // username is present, and each case shows a one-button dialog and stops the
                // login.
                if (StringUtils.isEmpty(username))
                {
                    MessageDlgItem messageDlgItem = new MessageDlgItem();
                    messageDlgItem.activity = getActivity();
                    messageDlgItem.title = SkinResources.getString("qobuz_Hint");
                    messageDlgItem.message = SkinResources.getString("qobuz_The_username_can_t_be_empty");
                    messageDlgItem.btnConfimText = SkinResources.getString("qobuz_Confirm");
                    messageDlgItem.btnConfimColor = ThemeColors.buttonGradientStart;
                    DialogManager.showMessageDialog(messageDlgItem, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            DialogManager.dismissDialog();
                        }
                    });
                    return;
                }
                if (StringUtils.isEmpty(password))
                {
                    MessageDlgItem messageDlgItem = new MessageDlgItem();
                    messageDlgItem.activity = getActivity();
                    messageDlgItem.title = SkinResources.getString("qobuz_Hint");
                    messageDlgItem.message = SkinResources.getString("qobuz_The_password_can_t_be_empty");
                    messageDlgItem.btnConfimText = SkinResources.getString("qobuz_Confirm");
                    messageDlgItem.btnConfimColor = ThemeColors.buttonGradientStart;
                    DialogManager.showMessageDialog(messageDlgItem, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            DialogManager.dismissDialog();
                        }
                    });
                    return;
                }
                // This text is used only by the non-X1 loading overlay.
                String msg = SkinResources.getString("qobuz_Loading____");
                // X1 builds use the base class's progress dialog, which may be closed with the
                // back key; other builds use the app-wide loading overlay.
                if(AppConfig.X1)
                {
                    dialogItem.cxt = getActivity();
                    dialogItem.message = SkinResources.getString("");
                    dialogItem.visible = true;
                    dialogItem.bNavigationBackClick=true;
                    dialogItem.bAutoDefineDialog = true;
                    showProgressDialog(dialogItem);
                }else {
                    WAApplication.appInstance.showLoading(getActivity(), true, msg);
                }
                // Only the password is encrypted, through WiimuNDK; the username is sent as typed.
                QobuzApi.login("Qobuz", username, new WiimuNDK().encryptPwd(password), "", new QobuzApi.QobuzLoginCallback() {
                    @Override
                    public void onSuccess(QobuzGetUserInfoItem item) {
                        // Each callback hides the indicator through the same X1 branch that showed
                        // it.
                        if(AppConfig.X1)
                        {
                            dismissProgress();
                        }else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        // The returned item gets the current device's UUID and the typed
                        // credentials, including the plain password, then becomes the current
                        // account and is saved.
                        item.guid = WAApplication.appInstance.currentDevice.devInfoExt.getDeviceUUID();
                        item.password = password;
                        item.username = username;
                        AccountManager.getInstance().setUserInfo(item);
                        AccountManager.getInstance().saveUserInfo(item);
                        //show qobuz music panel
                        handler3.post(new Runnable() {
                            @Override
                            public void run() {

                                FragQobuzMainContent fragQobuzMainContent = new FragQobuzMainContent();
                                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragQobuzMainContent, false);
                                FragmentNavigator.removeFragment(getActivity(), FragQobuzLogin.this);
                            }
                        });
                    }
                    @Override
                    public void onFailure(Throwable e) {
                        if(AppConfig.X1)
                        {
                            dismissProgress();
                        }else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        // Every failure shows the same centered toast; the throwable is not
                        // inspected.
                        String infoString = SkinResources.getString("qobuz_Login_failed");
                        WAApplication.appInstance.showToast(getActivity(), true, infoString, Gravity.CENTER);
                    }
                });
            }
            else if(v == passwordToggle)
            {
                // Any method other than HideReturns counts as masked, so the first tap reveals the
                // password and the next masks it again, with the icon changed to match.
                if(passwordEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod)
                {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.mipmap.muzo_icon_password_invisible);
                }
                else
                {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.mipmap.muzo_icon_password_visible);
                }
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the app footer while the login page is shown.
        FragMenuContentCT.setFooterHidden(getActivity(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // The view is inflated once, but initViews, bindListeners and applyTheme run on every
        // call, so the fields are refilled from AccountManager each time the view is recreated.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_qobuz_login, null);
        }

        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(View view) {
        // Focus is cleared first; the keyboard is hidden through the view's window token only when
        // the input method manager exists and is active.
        view.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
        if(inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
