/*
 * Page that binds the current device to the logged-in account, and that also offers logging out
 * and changing the password. onCreateView builds it once, through initViews, bindListeners,
 * setupTheme and bindClickListeners. Binding takes the DeviceItem from AccountLoginActivity and
 * registers it through IOTDeviceRegister; on success it opens either FragConnectToAlexa or the
 * success page, as AppConfig.connectToAlexaAfterBind selects. Changing the password first checks
 * the account with the account manager and then opens either the verification page or the
 * forget-password page. Loading overlays and page changes made from request callbacks are posted
 * through the two Handlers, which are bound to the looper of the thread that constructs the
 * fragment.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.autoenable.FragConnectToAlexa;
import com.galsaza.view.iotaccountcontrol.register.IOTDeviceRegister;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTBindDevice extends FragIOTAccountLoginBase {
    private View rootView = null;
    private RelativeLayout headerLayout;
    private Button backButton;
    private TextView titleText;
    private LinearLayout contentLayout;
    private Button bindButton;
    private TextView usernameLabel;
    private TextView accountLabel;
    private TextView usernameText;
    private TextView logoutText;
    private TextView changePasswordText;
    /**
     * Carries page changes made from request callbacks, so they run on this handler's looper
     * instead of the callback's thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Carries showing and hiding of the loading overlay; because both go through this one queue,
     * they run in the order they were requested.
     */
    Handler mainHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept after the first inflate, so the views are found and wired only once for
        // the fragment's lifetime.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_device_default, null);
            initViews();
            bindListeners();
            setupTheme();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    public void initViews() {
        // The title depends on AppConfig.alexaPairingMode: Pairing Device when it is set, BIND
        // DEVICE otherwise.
        if (AppConfig.alexaPairingMode) {
            setTitle(rootView, SkinResources.getString("Pairing Device"));
        } else {
            setTitle(rootView, SkinResources.getString("BIND DEVICE"));
        }
        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);

        headerLayout = rootView.findViewById(R.id.vheader);
        backButton = rootView.findViewById(R.id.vback);
        titleText = rootView.findViewById(R.id.vtitle);
        contentLayout = rootView.findViewById(R.id.content);
        bindButton = rootView.findViewById(R.id.btn_bind);
        usernameLabel = rootView.findViewById(R.id.txt_username_label0);
        accountLabel = rootView.findViewById(R.id.txt_username_label1);
        usernameText = rootView.findViewById(R.id.txt_username);
        logoutText = rootView.findViewById(R.id.txt_logout);
        changePasswordText = rootView.findViewById(R.id.txt_changepassword);
        // The username field is filled only when an account is stored; with none, the text from
        // the layout stays.
        String account = IOTLocalPreference.Companion.getLoginAccount();
        if (!StringUtils.isEmpty(account)) {
            usernameText.setText(account);
        }
        // These views are used without null checks, here and in bindListeners and
        // applyThemeColors, so the layout must contain every id looked up above.
        usernameLabel.setText(SkinResources.getString("iot_Your_device_is_not_binded__nClick_the___Binding_Device___button_to_complete_the_operation__n__n_Afte"));
        accountLabel.setText(SkinResources.getString("iot_Current_device_login_account_"));
        bindButton.setText(SkinResources.getString("iot_Binding_device"));
        logoutText.setText(SkinResources.getString("iot_Log_out"));
        changePasswordText.setText(SkinResources.getString("iot_Change_password"));
    }

    public void bindListeners() {
        bindButton.setOnClickListener(v -> bindDevice());
        logoutText.setOnClickListener(v -> logoutAccount());
        // The change-password link does not open a form directly; checkAccountStatus asks the
        // server about the account first and picks the next page from the reply.
        changePasswordText.setOnClickListener(v -> checkAccountStatus());
    }

    public void setupTheme() {
        refreshTheme();
    }

    private void refreshTheme() {
        applyTheme(rootView);
        // Runs after the base theme, adding a tinted background to the back button and coloring
        // the content area, the labels and the bind button on top of what applyTheme set.
        applyThemeColors();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        ((AccountLoginActivity) getActivity()).finishFlow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows loading for up to 20000 ms, stores the account on the activity, then calls
     * forgetPasswordAccount and parses the reply body as NormalCallBack. Code "0" opens
     * FragIOTVerification in change-password mode, and any other code, such as "1", opens the
     * forget-password page. A null result, or a body with no code, just closes the loading overlay
     * and leaves this page showing.
     */
    private void checkAccountStatus() {
        showLoading(20000);
        String account = IOTLocalPreference.Companion.getLoginAccount();
        ((AccountLoginActivity) getActivity()).setAccountName(account);
        IOTAccountManager.Companion.getInstance().forgetPasswordAccount(account, new DataService.DataCallback() {
            @Override
            public void onSuccess(Object result) {
                // Dismissing comes before any check, so the overlay closes on every path through
                // this callback, including a null result.
                dismissLoading();
                if (result == null) {
                    return;
                }
                ResponseData response = (ResponseData) result;
                AppLogger.info("IOT_SERVICE", " FragIOTBindDevice iotForgetPasswordAccount: " + response.body);
                NormalCallBack callback = JsonUtil.fromJson(response.body, NormalCallBack.class);
                if (callback == null || StringUtils.isEmpty(callback.getCode())) {
                    return;
                }
                if (callback.getCode().equals("0")) {
                    // The getActivity() check drops the page change if the fragment was detached
                    // while the request was running.
                    uiHandler.post(() -> {
                        if (getActivity() == null) {
                            return;
                        }
                        FragIOTVerification fragment = new FragIOTVerification();
                        fragment.setChangePasswordMode(true);
                        ((AccountLoginActivity) getActivity()).showFragment(fragment, true);
                    });
                } else {
                    uiHandler.post(() -> {
                        if (getActivity() == null) {
                            return;
                        }
                        ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
                    });
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // A failed request goes to the forget-password page, the same as a reply whose
                // code is not "0".
                dismissLoading();
                AppLogger.error("IOT_SERVICE", " FragIOTBindDevice Getting result of sign-up is failed:" + exception.getMessage());
                uiHandler.post(() -> {
                    if (getActivity() == null) {
                        return;
                    }
                    ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
                });
            }
        });
    }

    private void logoutAccount() {
        // The loading show and dismiss are both posted to mainHandler, while the clearing below is
        // synchronous, so the overlay opens and closes in order after the sign-in page has been
        // requested.
        showLoading(20000);
        // Clear the stored login state
        IOTLocalPreference.Companion.saveAccount("");
        // The expiry time is reset to 0 together with the account and both tokens, so no part of
        // the old login remains stored.
        IOTLocalPreference.Companion.setExpireTime(0L);
        IOTLocalPreference.Companion.saveAccessToken("");
        IOTLocalPreference.Companion.saveRefreshToken("");
        ((AccountLoginActivity) getActivity()).showPage("SIGN IN", false);
        dismissLoading();
    }

    /**
     * Returns without any message when the fragment is detached, the host is not
     * AccountLoginActivity, or the activity has no DeviceItem; otherwise it registers the device
     * with a 30000 ms loading overlay.
     */
    private void bindDevice() {
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof AccountLoginActivity)) {
            return;
        }
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        DeviceItem item = activity.getDeviceItem();
        if (item == null) {
            return;
        }
        // The registration runs without its own dialog (bShowDlg false), uses the activity as its
        // context, and receives the device's current name as oldDeviceName.
        IOTRegistDeviceParam param = new IOTRegistDeviceParam();
        param.deviceItem = item;
        param.bShowDlg = false;
        param.cxt = activity;
        param.oldDeviceName = item.Name;
        showLoading(30000);
        IOTDeviceRegister.register(param, new IOTDeviceRegister.RegisterCallback() {
            @Override
            public void onFailure() {
                // On failure the page stays in place and shows a toast, so the user can tap the
                // bind button again.
                AppLogger.info("IOT_SERVICE", "onIOTRegisterDevice bind failed");
                dismissLoading();
                WAApplication.appInstance.showToast(FragIOTBindDevice.this.getActivity(), true, "Binding failed, please try again");
            }

            @Override
            public void onSuccess() {
                AppLogger.info("IOT_SERVICE", "onIOTRegisterDevice bind success");
                dismissLoading();
                uiHandler.post(() -> {
                    if (getActivity() == null) {
                        return;
                    }
                    // The next page is chosen by AppConfig.connectToAlexaAfterBind:
                    // FragConnectToAlexa when it is set, the added-device page otherwise.
                    if (AppConfig.connectToAlexaAfterBind) {
                        ((AccountLoginActivity) getActivity()).showFragment(new FragConnectToAlexa(), true);
                    } else {
                        ((AccountLoginActivity) getActivity()).showPage("added device successfully", true);
                    }
                });
            }
        });
    }

    private void applyThemeColors() {
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.titleColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
        // The menu back icon is wrapped and then tinted with titleColor and titleColorPressed, and
        // is used as the button background; it is skipped if either the drawable or the button is
        // null.
        Drawable back = SkinResources.tintDrawable(SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back)), SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.titleColorPressed));
        if (back != null && backButton != null) {
            backButton.setBackground(back);
        }
        applyBindButtonStyle();
        usernameLabel.setTextColor(ThemeColors.textColorPrimary);
        accountLabel.setTextColor(ThemeColors.textColorPrimary);
        usernameText.setTextColor(ThemeColors.textColorPrimary);
    }

    private void applyBindButtonStyle() {
        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;
        Drawable bg = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"), SkinResources.createColorStateList(startColor, endColor));
        if (bindButton != null && bg != null) {
            bindButton.setBackground(bg);
        }
    }

    /**
     * Posted to mainHandler so it can be called from any thread; timeoutMs is passed on to the
     * application's loading overlay.
     */
    private void showLoading(int timeoutMs) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(FragIOTBindDevice.this.getActivity(), timeoutMs, null);
            }
        });
    }

    /**
     * Calls the same application method with false to hide the overlay; because it goes through
     * the same handler, a dismiss requested right after a show still runs after it.
     */
    private void dismissLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(FragIOTBindDevice.this.getActivity(), false, null);
            }
        });
    }
}
