/*
 * Shows which IoT account is logged in and offers two actions: logging out to switch accounts, or
 * starting a password change. onCreateView stores the host AccountLoginActivity in activity and
 * sets up the view only once, reusing rootView afterwards. Logout clears the stored account,
 * expiry time and both tokens in IOTLocalPreference only when the service replies with code "0",
 * then shows the sign-in page. The password path sends the stored login account to
 * forgetPasswordAccount. On code "0" it opens a verification fragment in change-password mode;
 * otherwise, or on failure, it opens the forget-password page. Back always finishes the host
 * activity.
 */
package com.galsaza.view.iotaccountcontrol.edge;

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

import com.google.gson.Gson;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTVerification;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

public class FragIOTSwitchAccountEDGE extends FragIOTAccountLoginBase {
    /**
     * Reassigned on every onCreateView, even when rootView is reused. onBackClick, logout and
     * forgetPassword use it without a null check.
     */
    private AccountLoginActivity activity;
    private View rootView = null;
    private LoadingDialog progressDialog;

    ImageView logoImage;
    private TextView accountText;
    private TextView changePasswordText;
    private Button switchAccountButton;


    /**
     * Used by forgetPassword to post the fragment change from the request callback.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (AccountLoginActivity) getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_switch_account, null);
            initViews();
            bindListeners();
            initTheme();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Unlike the sign-up page, this never pops the fragment stack; back always closes the
        // whole activity.
        activity.finish();
    }

    public void initViews() {
        setViewVisible(rootView, true);
        logoImage = rootView.findViewById(R.id.vsplash_logo);
        accountText = rootView.findViewById(R.id.txt_account);
        changePasswordText = rootView.findViewById(R.id.txt_change_password);
        switchAccountButton = rootView.findViewById(R.id.btn_switch_account);

        // The stored account fills the message placeholder and sets the length of the underlined
        // span.
        String account = IOTLocalPreference.Companion.getLoginAccount();

        String result = SkinResources.getString("Your current login account is: %s. If you want to switch accounts, please log out first.");

        // The index is taken from the template before formatting. Text before "%s" is unchanged by
        // format, so the same index marks where the account starts. Example: "ab %s" with account
        // "x@y" gives index 3 and a span of 3 to 6. A result of -1 (no placeholder) adds no span.
        int indexOf = result.indexOf("%s");
        String format = String.format(result, account);
        SpannableString textSpan = new SpannableString(format);
        // Underline the account name where it was inserted
        if (indexOf >= 0) {
            // The span is used only for drawing: theme text color plus underline. Its onClick is
            // empty, so tapping the name does nothing.
            textSpan.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorPrimary);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {

                }
            }, indexOf, indexOf + account.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A highlight color of 0 is transparent, so a press on the span shows no highlight
        // background.
        accountText.setHighlightColor(0);
        accountText.setText(textSpan);

        progressDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        setTitle(rootView, SkinResources.getString("IoT Account"));
        logoImage.setVisibility(View.INVISIBLE);
    }

    public void bindListeners() {
        if (switchAccountButton != null) {
            // Null checks leave a view without a listener if the layout lacks it, instead of
            // throwing.
            switchAccountButton.setOnClickListener(v -> logout());
        }
        if (changePasswordText != null) {
            changePasswordText.setOnClickListener(v -> forgetPassword());
        }
    }

    public void initTheme() {
        applyStyles();
    }

    private void applyStyles() {
        applyButtonStyle();
    }

    private void applyButtonStyle() {
        switchAccountButton.setTextColor(ThemeColors.buttonTextColor);
        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;
        Drawable drawable = SkinResources.getDrawable("shape_iot_login_bg");
        Drawable gradientDrawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(
                startColor, endColor));
        if (switchAccountButton != null && gradientDrawable != null) {
            switchAccountButton.setBackground(gradientDrawable);
        }
    }

    private void logout() {
        // The loading indicator is turned off again in both callbacks with showLoading(activity,
        // false, null).
        WAApplication.appInstance.showLoading(activity, 20000L, null);
        IOTAccountManager.Companion.getInstance().logout(new DataService.DataCallback() {
            @Override
            public void onSuccess(Object body) {
                WAApplication.appInstance.showLoading(activity, false, null);
                // A null body or missing code returns after hiding the loader, leaving stored
                // login data untouched.
                if (body == null)
                    return;
                ResponseData data = (ResponseData) body;
                NormalCallBack normalCallBack = new Gson().fromJson(data.body, NormalCallBack.class);
                AppLogger.info("IOT_SERVICE", " FragIOTSwitchAccountEDGE iotLogout: " + data.body);
                if (normalCallBack == null || StringUtils.isEmpty(normalCallBack.getCode())) {
                    return;
                }
                // Only code "0" clears the local session. Any other code keeps the user logged in
                // and on this page.
                if (normalCallBack.getCode().equals("0")) {
                    IOTLocalPreference.Companion.saveAccount("");
                    IOTLocalPreference.Companion.setExpireTime(0L);
                    IOTLocalPreference.Companion.saveAccessToken("");
                    IOTLocalPreference.Companion.saveRefreshToken("");
                    activity.showPage("SIGN IN", false);
                }
            }

            @Override
            public void onFailure(Exception error) {
                WAApplication.appInstance.showLoading(activity, false, null);
                AppLogger.error("IOT_SERVICE", "logout, failed:" + error.getMessage());
            }
        });
    }

    private void forgetPassword() {
        // Dismissed in both callbacks before any page change.
        progressDialog.show();
        String account = IOTLocalPreference.Companion.getLoginAccount();
        // The account name is set on the host before the request is sent, so it is in place
        // whatever the reply.
        activity.setAccountName(account);
        IOTAccountManager.Companion.getInstance().forgetPasswordAccount(account, new DataService.DataCallback() {
            @Override
            public void onSuccess(Object body) {
                progressDialog.dismiss();
                if (body == null)
                    return;
                ResponseData data = (ResponseData) body;
                AppLogger.info("IOT_SERVICE", " FragIOTSwitchAccountEDGE iotForgetPasswordAccount: " + data.body);
                // As in logout, this parse is null-checked. An unparseable body returns silently
                // after the dialog closes.
                NormalCallBack normalCallBack = JsonUtil.fromJson(data.body, NormalCallBack.class);
                if (normalCallBack == null || StringUtils.isEmpty(normalCallBack.getCode())) {
                    return;
                }
                if (normalCallBack.getCode().equals("0")) {
                    // Posted to the handler built with this fragment, so the change runs after the
                    // callback returns. Because of that delay, getActivity is checked again
                    // inside.
                    handler.post(() -> {
                        if (getActivity() == null) return;
                        FragIOTVerification fragment = new FragIOTVerification();
                        fragment.setChangePasswordMode(true);
                        ((AccountLoginActivity) getActivity()).showFragment(fragment, true);
                    });

                } else if (getActivity() != null) {
                    ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
                }
            }

            @Override
            public void onFailure(Exception error) {
                progressDialog.dismiss();
                AppLogger.error("IOT_SERVICE", " FragIOTSwitchAccountEDGE Getting result of sign-up is failed:" + error.getMessage());
                // Unlike a logout failure, which only logs, a failed request here still moves on
                // to the forget-password page.
                if (getActivity() != null)
                    ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
            }
        });
    }
}
