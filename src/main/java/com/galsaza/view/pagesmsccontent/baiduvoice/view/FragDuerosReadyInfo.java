/*
 * Shows a voice-account page that has three states: login prompt, logged in with details, and
 * logged in during setup. onResume sends messageHandler a message whose what is 0 or 1, depending
 * on loggedIn, and the handler picks the state method. Each state method writes texts,
 * visibilities and string tags on primaryButton and secondaryButton, and the click handlers later
 * branch on those tags. Login requests an auth config and then opens FragDuerosLogin. Logout asks
 * for confirmation, calls AlexaAccountService.logout and on success returns to the login prompt.
 * dataInfo.fromAddr decides how close, skip and back leave the page.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.dueros.helper.DeviceTypeResolver;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.ThemeColors;

public class FragDuerosReadyInfo extends FragDuerosBase {
    Button backButton;
    Button moreButton;
    Button primaryButton;
    Button secondaryButton;
    TextView labelTop = null;
    TextView labelBottom = null;
    /**
     * The four tip fields are filled only in the logged-in details state. In every other state
     * they stay hidden inside dialogueLayout.
     */
    TextView tipText1 = null;
    TextView tipText2 = null;
    TextView tipText3 = null;
    TextView tipText4 = null;
    TextView titleView = null;
    private LinearLayout dialogueLayout = null;
    // what == 0: signed in, what == 1: not signed in
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int i = message.what;
            // Any what value other than 0 or 1 is ignored.
            if (i != 0) {
                if (i == 1) {
                    FragDuerosReadyInfo.this.showLoginPrompt();
                    return;
                }
                return;
            }
            DuerosDataInfo info = FragDuerosReadyInfo.this.dataInfo;
            // A what of 0 gives the details state only when dataInfo is present and fromAddr is 0.
            // A null dataInfo, or any other fromAddr such as 1, gives the setup state.
            if (info != null && info.fromAddr == 0) {
                FragDuerosReadyInfo.this.showLoggedInDetails();
            } else {
                FragDuerosReadyInfo.this.showLoggedInDuringSetup();
            }
        }
    };
    /**
     * Starts as false, so unless setLoggedIn(true) is called before onResume, the first state
     * shown is the login prompt.
     */
    private boolean loggedIn = false;
    /**
     * Clicks are routed by identity to the back, primary, secondary and more handlers. Clicks from
     * other views are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == FragDuerosReadyInfo.this.backButton) {
                FragDuerosReadyInfo.this.onBackClicked();
                return;
            }
            if (v == FragDuerosReadyInfo.this.primaryButton) {
                FragDuerosReadyInfo.this.onPrimaryClicked();
                return;
            }
            if (v == FragDuerosReadyInfo.this.secondaryButton) {
                FragDuerosReadyInfo.this.onSecondaryClicked();
            } else if (v == FragDuerosReadyInfo.this.moreButton) {
                FragDuerosReadyInfo.this.showDeviceSettings();
            }
        }
    };

    private void startLogin() {
        // The request is asynchronous, so both callbacks check getActivity first and drop the
        // result once the fragment has no activity.
        DuerosLoginManager.requestAuthConfig(this.dataInfo.deviceItem, new DuerosLoginManager.AuthConfigCallback() {
            @Override
            public void onFailure(int statuCodeError, Exception e) {
                // The failure path checks for a detached fragment before showing the toast.
                if (FragDuerosReadyInfo.this.getActivity() == null) {
                    return;
                }
                Toast.makeText(FragDuerosReadyInfo.this.getActivity(), SkinResources.getString("time_out_please_retry"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(DuerosAuthConfig result) {
                if (FragDuerosReadyInfo.this.getActivity() == null) {
                    return;
                }
                // All four fields must be non-empty. If even one is missing, the same retry toast
                // as for a failed request is shown and no login page opens.
                if (TextUtils.isEmpty(result.clientId) || TextUtils.isEmpty(result.redirectUri) || TextUtils.isEmpty(result.scope) || TextUtils.isEmpty(result.clientSecret)) {
                    Toast.makeText(FragDuerosReadyInfo.this.getActivity(), SkinResources.getString("time_out_please_retry"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // With fromAddr 1, the host is cast to LinkDeviceAddActivity and the login page is
                // shown through it with true. For any other value the login page replaces this
                // fragment in the frameId container.
                if (FragDuerosReadyInfo.this.dataInfo.fromAddr == 1) {
                    FragDuerosLogin f = new FragDuerosLogin();
                    f.setAuthConfig(result);
                    f.setDataInfo(FragDuerosReadyInfo.this.dataInfo);
                    ((LinkDeviceAddActivity) FragDuerosReadyInfo.this.getActivity()).showFragment(f, true);
                    return;
                }
                FragDuerosLogin f2 = new FragDuerosLogin();
                f2.setAuthConfig(result);
                f2.setDataInfo(FragDuerosReadyInfo.this.dataInfo);
                FragmentNavigator.replaceFragment(FragDuerosReadyInfo.this.getActivity(), FragDuerosReadyInfo.this.dataInfo.frameId, f2, false);
            }
        });
    }

    private void confirmLogout() {
        // The dialog has an empty title. Cancel only dismisses it, while confirm starts the logout
        // and then dismisses it.
        com.galsaza.view.dialog.DialogManager.showConfirmDialog(getActivity(), "", SkinResources.getString("dueros_Would_you_like_to_Sign_Out_"), SkinResources.getString("dueros_Cancel"), SkinResources.getString("dueros_Sign_Out"), new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                com.galsaza.view.dialog.DialogManager.dismissDialog();
            }

            @Override
            public void onConfirm() {
                FragDuerosReadyInfo.this.logOut();
                com.galsaza.view.dialog.DialogManager.dismissDialog();
            }
        });
    }

    private void logOut() {
        String strText = SkinResources.getString("dueros_Logging_out___");
        // The loading dialog appears before the handler check. The 20000 ms delay posted below is
        // 20 seconds.
        WAApplication.appInstance.showLoading(getActivity(), true, strText);
        Handler handler = this.messageHandler;
        if (handler == null) {
            return;
        }
        // Hide the progress dialog if no response arrives in time
        handler.postDelayed(() -> WAApplication.appInstance.showLoading(getActivity(), false, null), 20000L);
        // Both callbacks hide the loading dialog themselves, so the delayed hide only matters when
        // neither callback arrives.
        AlexaAccountService.logout(this.dataInfo.deviceItem, new ResultCallback() {
            @Override
            public void onFailure(Exception error) {
                AppLogger.info("MUZO-UI", "alexaLogOut onFailure ");
                // On failure, loggedIn and the screen stay as they were, and the toast adds a
                // fixed code of -1003 to the failure text.
                WAApplication.appInstance.showToast(FragDuerosReadyInfo.this.getActivity(), true, SkinResources.getString("alexa_Log_out_failed") + " Code = -1003");
                WAApplication.appInstance.showLoading(FragDuerosReadyInfo.this.getActivity(), false, null);
            }

            @Override
            public void onSuccess(Object object) {
                AppLogger.info("MUZO-UI", "DuerosLogOut success");
                WAApplication.appInstance.showLoading(FragDuerosReadyInfo.this.getActivity(), false, null);
                // Clearing loggedIn makes any later onResume also show the login prompt.
                FragDuerosReadyInfo.this.loggedIn = false;
                Handler handler2 = FragDuerosReadyInfo.this.messageHandler;
                if (handler2 == null) {
                    return;
                }
                // The state change is posted to messageHandler, so it runs on that handler's
                // looper and not directly inside the callback.
                handler2.post(() -> FragDuerosReadyInfo.this.showLoginPrompt());
            }
        });
    }

    /**
     * In this state the primary tag switch_account leads to startLogin and the secondary tag skip
     * leads to the skip branch of onSecondaryClicked.
     */
    private void showLoggedInDuringSetup() {
        String phrase_dueros = SkinResources.getString("dueros_voice");
        // The template string gets the voice phrase formatted into it. labelBottom is made
        // invisible and not gone, so it keeps its space.
        this.labelTop.setText(String.format(SkinResources.getString("dueros_you_have_login"), phrase_dueros));
        this.primaryButton.setText(SkinResources.getString("dueros_check_account"));
        this.secondaryButton.setText(SkinResources.getString("dueros_skip"));
        this.primaryButton.setTag("switch_account");
        this.secondaryButton.setTag("skip");
        this.backButton.setVisibility(View.GONE);
        this.labelBottom.setVisibility(View.INVISIBLE);
        this.dialogueLayout.setVisibility(View.GONE);
        this.secondaryButton.setVisibility(View.VISIBLE);
        // 0 is VISIBLE and 4 is INVISIBLE, so the more button keeps its space when settings are
        // disabled.
        this.moreButton.setVisibility(!AppConfig.settingsButtonEnabled ? 4 : 0);
    }

    /**
     * The login tag on the primary button starts the auth request, and the close tag on the
     * secondary button ends the page. The more button is hidden whatever AppConfig says.
     */
    private void showLoginPrompt() {
        String phrase_dueros = SkinResources.getString("dueros_voice");
        this.labelTop.setText(String.format(SkinResources.getString("dueros_your_device_support"), phrase_dueros));
        this.labelBottom.setText(String.format(SkinResources.getString("dueros_get_information"), phrase_dueros));
        this.primaryButton.setText(SkinResources.getString("dueros_login"));
        this.secondaryButton.setText(SkinResources.getString("dueros_close"));
        this.primaryButton.setTag("login");
        this.secondaryButton.setTag("close");
        this.backButton.setVisibility(View.GONE);
        this.labelBottom.setVisibility(View.VISIBLE);
        this.dialogueLayout.setVisibility(View.GONE);
        this.secondaryButton.setVisibility(View.VISIBLE);
        this.moreButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The secondary button is hidden here, but its tag is still set to close. The back button is
     * shown only in this state.
     */
    private void showLoggedInDetails() {
        this.labelTop.setText(SkinResources.getString("dueros_login_title"));
        this.primaryButton.setText(SkinResources.getString("dueros_logout"));
        this.primaryButton.setTag("logout");
        this.secondaryButton.setTag("close");
        this.backButton.setVisibility(View.VISIBLE);
        this.labelBottom.setVisibility(View.GONE);
        this.secondaryButton.setVisibility(View.GONE);
        this.moreButton.setVisibility(AppConfig.settingsButtonEnabled ? 0 : 4);
        // The tips are filled only when the layout, dataInfo and deviceItem are all present.
        // Otherwise dialogueLayout stays gone, as initViews left it.
        if (this.dialogueLayout != null && this.dataInfo != null && this.dataInfo.deviceItem != null) {
            this.dialogueLayout.setVisibility(View.VISIBLE);
            int type = DeviceTypeResolver.getDeviceType(this.dataInfo.deviceItem);
            // A device type of 4 selects the far tip strings. Every other type, 0 included,
            // selects the near tips.
            if (type == 4) {
                this.tipText1.setText(SkinResources.getString("dueros_far_tips1_tips1"));
                this.tipText2.setText(SkinResources.getString("dueros_far_tips1_tips2"));
                this.tipText3.setText(SkinResources.getString("dueros_far_tips1_tips3"));
                this.tipText4.setText(SkinResources.getString("dueros_far_tips1_tips4"));
                return;
            }
            this.tipText1.setText(SkinResources.getString("dueros_near_tips1"));
            this.tipText2.setText(SkinResources.getString("dueros_near_tips2"));
            this.tipText3.setText(SkinResources.getString("dueros_near_tips3"));
            this.tipText4.setText(SkinResources.getString("dueros_near_tips4"));
        }
    }

    /**
     * Styles the labels and all three buttons from ThemeColors. The applied colors stay the same
     * when the state changes, because the state methods set only text, tags and visibility.
     */
    private void applyButtonStyles() {
        this.labelTop.setTextColor(ThemeColors.titleColor);
        this.labelBottom.setTextColor(ThemeColors.textColorPrimary);
        Resources res = WAApplication.appInstance.getResources();
        Drawable bg11 = SkinResources.tintDrawable(SkinResources.wrapDrawable(res.getDrawable(R.drawable.alexa_button1)),
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        if (this.primaryButton != null && bg11 != null) {
            this.primaryButton.setBackground(bg11);
            this.primaryButton.setTextColor(ThemeColors.buttonTextColor);
        }
        Drawable bg22 = SkinResources.tintDrawable(SkinResources.wrapDrawable(res.getDrawable(R.drawable.alexa_button2)),
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        if (this.secondaryButton != null && bg22 != null) {
            this.secondaryButton.setBackground(bg22);
            // The secondary button's text uses the gradient start color, not buttonTextColor.
            this.secondaryButton.setTextColor(ThemeColors.buttonGradientStart);
        }
        // The more button's background is the settings icon, tinted with the theme icon color and
        // the pressed icon color.
        Drawable bg3 = SkinResources.tintDrawable(SkinResources.wrapDrawable(res.getDrawable(R.drawable.select_icon_dev_setting)),
                SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor));
        if (this.moreButton != null && bg3 != null) {
            this.moreButton.setBackground(bg3);
            this.moreButton.setTextColor(ThemeColors.buttonGradientStart);
        }
    }

    private void onPrimaryClicked() {
        if (getActivity() == null) {
            return;
        }
        // The tag comes from the last state method that ran. The login and switch_account tags
        // both start the auth request, logout opens the confirm dialog, and any other tag does
        // nothing.
        String str = (String) this.primaryButton.getTag();
        if (str.equals("login")) {
            startLogin();
            return;
        }
        if (str.equals("logout")) {
            confirmLogout();
        } else if (str.equals("switch_account")) {
            startLogin();
        }
    }

    private void onSecondaryClicked() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String str = (String) this.secondaryButton.getTag();
        // For close, fromAddr 0 closes the pager pages when the host is a
        // MusicContentPagersActivity. fromAddr 1 opens the Android O switch page or finishes, and
        // any other value does nothing.
        if (str.equals("close")) {
            if (this.dataInfo.fromAddr == 0) {
                if (activity instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) activity).closePages(true);
                    return;
                }
                return;
            } else {
                if (this.dataInfo.fromAddr == 1) {
                    if (AppConfig.directSwitchNetworkEnabled && NetworkUtils2.isAndroidOOrAbove() && (activity instanceof LinkDeviceAddActivity)) {
                        FragDirectSwitchNetwork_Android_O dlgFull = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity) activity).showFragment(dlgFull, false);
                        return;
                    } else {
                        activity.finish();
                        return;
                    }
                }
                return;
            }
        }
        // Skip leaves the page the same way close does, for fromAddr 0 and 1.
        if (str.equals("skip")) {
            if (this.dataInfo.fromAddr == 0) {
                if (activity instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) activity).closePages(true);
                }
            } else if (this.dataInfo.fromAddr == 1) {
                if (AppConfig.directSwitchNetworkEnabled && NetworkUtils2.isAndroidOOrAbove() && (activity instanceof LinkDeviceAddActivity)) {
                    FragDirectSwitchNetwork_Android_O dlgFull2 = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) activity).showFragment(dlgFull2, false);
                } else {
                    activity.finish();
                }
            }
        }
    }

    private void onBackClicked() {
        Activity activity = getActivity();
        // The back button is visible only in the details state. Without an activity or dataInfo,
        // the click does nothing.
        if (activity == null || this.dataInfo == null) {
            return;
        }
        // goBack(true) is used only for fromAddr 0 inside MusicContentPagersActivity. Every other
        // case finishes the host activity.
        if (this.dataInfo.fromAddr == 0 && activity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) activity).goBack(true);
            return;
        }
        activity.finish();
    }

    @Override
    public void initViews() {
        this.rootView.findViewById(R.id.vheader);
        ImageView igv = (ImageView) this.rootView.findViewById(R.id.iv_logo);
        this.backButton = (Button) this.rootView.findViewById(R.id.vback);
        this.titleView = (TextView) this.rootView.findViewById(R.id.vtitle);
        this.primaryButton = (Button) this.rootView.findViewById(R.id.vbtn1);
        this.secondaryButton = (Button) this.rootView.findViewById(R.id.vbtn2);
        this.labelTop = (TextView) this.rootView.findViewById(R.id.tv_label0);
        this.labelBottom = (TextView) this.rootView.findViewById(R.id.tv_label1);
        this.dialogueLayout = (LinearLayout) this.rootView.findViewById(R.id.dialogue);
        this.tipText1 = (TextView) this.rootView.findViewById(R.id.vtxt1);
        this.tipText2 = (TextView) this.rootView.findViewById(R.id.vtxt2);
        this.tipText3 = (TextView) this.rootView.findViewById(R.id.vtxt3);
        this.tipText4 = (TextView) this.rootView.findViewById(R.id.vtxt4);
        LinearLayout linearLayout = this.dialogueLayout;
        // The dialogue block is hidden from the start and is shown only by showLoggedInDetails.
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        initPageView(this.rootView);
        // moreButton is looked up after initPageView but still inside initViews, so it is assigned
        // before bindListeners and applyTheme use it.
        this.moreButton = (Button) this.rootView.findViewById(R.id.vmore);
        if (this.dataInfo.deviceItem != null) {
            DeviceItem deviceItem = this.dataInfo.deviceItem;
            String name = deviceItem.Name;
            // An empty Name falls back to ssidName, and the result goes into titleView, not into a
            // separate device-name label.
            if (StringUtils.isEmpty(deviceItem.Name)) {
                name = this.dataInfo.deviceItem.ssidName;
            }
            TextView textView = this.titleView;
            if (textView != null) {
                SkinTextHelper.setText(textView, name, 0);
            }
        }
    }

    /**
     * This affects the screen only when it is called before the next onResume, because the state
     * is chosen there.
     */
    public void setLoggedIn(boolean isLogin) {
        this.loggedIn = isLogin;
    }

    @Override
    public void bindListeners() {
        this.primaryButton.setOnClickListener(this.clickListener);
        this.secondaryButton.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(this.clickListener);
        this.moreButton.setOnClickListener(this.clickListener);
    }

    @Override
    public void applyTheme() {
        applyButtonStyles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before bindListeners and applyTheme, because both use the buttons it
        // finds.
        this.rootView = inflater.inflate(R.layout.frag_dueros_ready_info, container, false);
        initViews();
        bindListeners();
        applyTheme();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A message is sent on every resume, so the state is rebuilt each time the page comes
        // back. Going through the handler means the state method runs after onResume has returned.
        Message msg = Message.obtain();
        if (this.loggedIn) {
            msg.what = 0;
        } else {
            msg.what = 1;
        }
        // Message.obtain takes the message from the shared pool, and sendMessage queues it with no
        // delay.
        this.messageHandler.sendMessage(msg);
    }
}
