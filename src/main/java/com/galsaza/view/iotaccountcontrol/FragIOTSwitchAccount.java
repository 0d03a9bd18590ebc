/*
 * Shows which account is signed in, with the account name underlined, and offers two actions.
 * Switching account clears the stored account, expiry time and both tokens locally, then sends the
 * host activity to the sign-in page; it makes no server call. Changing the password sends the
 * stored login account to the forget-password service. When the reply code is "0" it opens
 * FragIOTVerification in change-password mode; on any other code or a failure it opens the
 * forget-password page. The view is inflated once and reused, and initView must run before
 * initListeners and applyTheme because both use the views it looks up.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.AppConfig;
import config.ThemeColors;

public class FragIOTSwitchAccount extends FragIOTAccountLoginBase {

    private View rootView = null;
    private LoadingDialog loadingDialog = null;

    ImageView logoImage = null;
    private TextView accountText = null;
    private TextView changePasswordText = null;
    private Button switchButton = null;

    /**
     * Set in onCreateView by casting the host activity, so the host must be an
     * AccountLoginActivity or the cast throws ClassCastException.
     */
    private AccountLoginActivity accountActivity = null;
    /**
     * Handler for distribute task on another loop. 发送任务至主线程Looper
     */
    Handler mainHandler = new Handler();
    /**
     * Posts the move to the verification screen to the looper of the thread that constructed this
     * fragment, instead of navigating inside the service callback.
     */
    private Handler delayHandler = new Handler();

    @Override
    public void onCloseClick() {
        super.onCloseClick();
        // With embedded login the fragment sits on the host's back stack and is popped; otherwise
        // the whole login activity is closed.
        if (AppConfig.embeddedLogin) {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            accountActivity.finish();
        }
    }

    public void initListeners() {
        if (switchButton != null) {
            switchButton.setOnClickListener(v -> logOutAccount());
        }

        if (changePasswordText != null) {
            changePasswordText.setOnClickListener(v -> requestPasswordReset());
        }
    }

    public void initTheme() {
        applyTheme();
    }

    public void initView() {
        showCloseButton(rootView, true);

        logoImage = (ImageView) rootView.findViewById(R.id.vsplash_logo);
        accountText = (TextView) rootView.findViewById(R.id.txt_account);
        changePasswordText = (TextView) rootView.findViewById(R.id.txt_change_password);
        switchButton = (Button) rootView.findViewById(R.id.btn_switch_account);
        String account = IOTLocalPreference.Companion.getLoginAccount();
        // The fallback gives the format call and the highlight below some text to work with when
        // no account is stored.
        if (StringUtils.isEmpty(account)) {
            account = "E-mail"; // 用户账号
        }
        String accountContent = String.format(SkinResources.getString("iot_Your_current_login_account_is__n_n____If_you_want_to_switch_accounts__n_nplease_log_out_first_"), account);
        // This is the first place the account appears in the formatted text. A result of -1 (not
        // found) or 0 skips the highlight, because the check below requires start > 0.
        int start = accountContent.indexOf(account);

        SpannableString content = new SpannableString(accountContent);

        if (start > 0) {
            // onClick is empty, so the span is used only to paint the account in the primary color
            // with an underline.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorPrimary);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View view) {
                }
            };
            content.setSpan(clickableSpan, start, start + account.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        accountText.setTextColor(ThemeColors.titleColor);
        // A transparent highlight keeps a touch on the span from showing a selection color.
        accountText.setHighlightColor(Color.TRANSPARENT);
        accountText.setText(content);
        loadingDialog = new LoadingDialog(this.getActivity(), R.style.CustomDialog);

        setTitle(rootView, SkinResources.getString("iot_LOGIN"));
        logoImage.setVisibility(View.GONE);
        switchButton.setText(SkinResources.getString("iot_Switch_Account"));
        changePasswordText.setText(SkinResources.getString("iot_Change_your_password_"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        accountActivity = (AccountLoginActivity) getActivity();
        // The view is cached, so if the fragment's view is created again the same widgets are
        // returned without running the setup twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_switch_account_default, null);
            initView();
            initListeners();
            initTheme();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    private void applyTheme() {
        applyTheme(rootView);
        applyButtonStyle();
    }

    private void applyButtonStyle() {
        if (changePasswordText != null) {
            changePasswordText.setTextColor(ThemeColors.titleColor);
        }

        int solidStart = ThemeColors.buttonGradientStart;
        int solidEnd = ThemeColors.buttonGradientEnd;
        // The button background is tinted from the gradient start and end colors. It is applied
        // only when both the button and the drawable exist.
        Drawable shapeDrawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"), SkinResources.createColorStateList(solidStart, solidEnd));
        if (switchButton != null && shapeDrawable != null) {
            switchButton.setTextColor(ThemeColors.buttonTextColor);
            switchButton.setBackground(shapeDrawable);
        }
    }

    private void logOutAccount() {
        // Clean local account.
        showLoading(20000);
        IOTLocalPreference.Companion.saveAccount("");
        IOTLocalPreference.Companion.setExpireTime(0L);

        IOTLocalPreference.Companion.saveAccessToken("");
        IOTLocalPreference.Companion.saveRefreshToken("");
        accountActivity.showPage("SIGN IN", false);
        hideLoading();
    }

    private void requestPasswordReset() {
        loadingDialog.show();
        String email = IOTLocalPreference.Companion.getLoginAccount();
        // The email is stored on the activity so that FragIOTVerification can resend the code
        // through getEmail().
        accountActivity.setEmail(email);
        IOTAccountManager.Companion.getInstance().forgetPasswordAccount(email, new DataService.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                // The dialog is dismissed before any check, so it closes on every outcome,
                // including null data.
                loadingDialog.dismiss();
                if (data == null) {
                    return;
                }

                ResponseData serverResponse = (ResponseData) data;
                AppLogger.info("IOT_SERVICE", " FragIOTSwitchAccount iotForgetPasswordAccount: " + serverResponse.body);
                NormalCallBack sysResponse = JsonUtil.fromJson(serverResponse.body, NormalCallBack.class);
                // When the body doesn't parse or has no code, nothing happens after the dialog
                // closes and the user stays on this screen.
                if (sysResponse == null || StringUtils.isEmpty(sysResponse.getCode())) {
                    // The response code is empty.
                    return;
                } else {
                    if (sysResponse.getCode().equals("0")) {
                        // 成功
                        delayHandler.post(() -> {
                            // The fragment may have been detached by the time the posted task
                            // runs, so the task stops if there is no activity.
                            if (getActivity() == null) return;
                            FragIOTVerification frag = new FragIOTVerification();
                            frag.setChangePasswordMode(true);
                            ((AccountLoginActivity) getActivity()).showFragment(frag, true);
                        });
                    } else if (getActivity() != null) {
                        ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure sends the user to the same forget-password page as a non-zero
                // reply code.
                loadingDialog.dismiss();
                AppLogger.error("IOT_SERVICE", " FragIOTSwitchAccount Getting result of sign-up is failed:" + e.getMessage());
                if (getActivity() != null)
                    ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);

            }
        });
    }

    private void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passing false hides the loading indicator that showLoading started.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    private void showLoading(int time) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), time, null);
            }
        });
    }

}
