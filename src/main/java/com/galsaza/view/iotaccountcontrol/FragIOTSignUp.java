/*
 * Runs the first sign-up step: it collects an email and, unless AppConfig.emailLoginOnly is set, a
 * username, then looks the account up through IOTAccountManager. The Next button is enabled only
 * when the required fields are non-blank; a click validates the email before starting the lookup.
 * lookupCallback stores the name and email on the host AccountLoginActivity and then chooses the
 * next page: an unconfirmed account gets a resent code and the "VERIFICATION" page, a confirmed
 * one gets a toast, and a non-zero code leads to "INPUT PASSWORD". In email-only mode the email
 * also serves as the username.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.ConfirmUserInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTSignUp extends FragIOTAccountLoginBase {
    ImageView ivLine1,ivLine2;
    private ImageView imageLogo;
    private EditText editEmail;
    private EditText editUsername;
    private Button signUpButton;
    private LoadingDialog loadingDialog;
    private RelativeLayout usernameLayout, emailLayout;
    private String usernameValue;
    private String emailValue;
    private Handler handler = new Handler();
    private Gson gson = new Gson();
    private View rootView = null;

    /**
     * Relies on usernameValue having been set by the Next click handler before this call.
     */
    private void lookUpUser() {
        IOTAccountManager.Companion.getInstance().lookUpMember(usernameValue, lookupCallback);
    }

    private void resendVerificationCode() {
        // Passes a null callback, so the outcome of the resend is not observed here.
        IOTAccountManager.Companion.getInstance().resendVerificationCode(usernameValue, null);
    }

    private void updateSignUpButton() {
        String email = editEmail.getText().toString().trim();
        String username = editUsername.getText().toString().trim();

        String accountName = AppConfig.emailLoginOnly ? email : username;
        if (!StringUtils.isEmpty(accountName) && !StringUtils.isEmpty(email))
            signUpButton.setEnabled(true);
        else
            signUpButton.setEnabled(false);

        int gradientStart = ThemeColors.buttonGradientStart;
        int gradientEnd = ThemeColors.buttonGradientEnd;
        int startColor = signUpButton.isEnabled() ? gradientStart : ThemeColors.disabledColor;

        Drawable drawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"),
                SkinResources.createColorStateList(startColor, gradientEnd));
        if (null != signUpButton && null != drawable)
            signUpButton.setBackground(drawable);

        // The divider lines are retinted on every call, which includes each keystroke through the
        // watcher.
        Drawable lineDrawable = SkinResources.tintDrawable("deviceaddflow_login_001", ThemeColors.textColorPrimary);
        if (null != lineDrawable) {
            if (ivLine1 != null)
                ivLine1.setImageDrawable(lineDrawable);
            if (ivLine2 != null)
                ivLine2.setImageDrawable(lineDrawable);
        }
    }

    /**
     * Shared by both fields, so an edit to either one re-evaluates the button.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateSignUpButton();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void applySkinColors() {
        applyTheme(rootView);
        if (editUsername != null)
            editUsername.setTextColor(ThemeColors.textColorPrimary);
        if (editEmail != null)
            editEmail.setTextColor(ThemeColors.textColorPrimary);
        if (signUpButton != null)
            signUpButton.setTextColor(ThemeColors.buttonTextColor);
        // Updating the button here also applies its tinted background, so a skin refresh sets the
        // colors and the enabled look together.
        updateSignUpButton();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Returns before hiding the keyboard when the fragment is detached.
        if (getActivity() == null) return;
        hideKeyboard(editEmail);
        hideKeyboard(editUsername);

        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        // Goes back one page when the activity has a page to return to; otherwise it closes the
        // activity.
        if (activity.hasPreviousPage()) {
            FragmentNavigator.goBack(activity);
        } else {
            activity.finish();
        }
    }

    public void bindListeners() {
        editEmail.addTextChangedListener(textWatcher);
        editUsername.addTextChangedListener(textWatcher);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(editEmail);
                hideKeyboard(editUsername);

                emailValue = editEmail.getText().toString().trim();
                // The email is trimmed but the username is not; in email-only mode the username is
                // replaced with the trimmed email.
                usernameValue = editUsername.getText().toString();

                if (AppConfig.emailLoginOnly) usernameValue = emailValue;

                // The email is checked before the username, so an invalid email is reported even
                // when the username is also empty.
                if (StringUtils.isEmpty(emailValue) || !StringUtils.isValidEmail(emailValue)) {
                    WAApplication.appInstance.showToast(getActivity(), true,
                            SkinResources.getString("Please enter E-mail"));
                    return;
                }

                if (StringUtils.isEmpty(usernameValue)) {
                    WAApplication.appInstance.showToast(getActivity(), true,
                            SkinResources.getString("Please enter username"));
                    return;
                }

                // The dialog is shown before the lookup, and lookupCallback dismisses it on both
                // success and failure.
                loadingDialog.show();
                lookUpUser();
            }
        });
    }

    public void refreshSkin() {
        applySkinColors();
    }

    public void initViews() {
        ivLine1 = (ImageView) rootView.findViewById(R.id.iv_line1);
        ivLine2 = (ImageView) rootView.findViewById(R.id.iv_line2);

        imageLogo = (ImageView) rootView.findViewById(R.id.image_logo);
        editEmail = (EditText) rootView.findViewById(R.id.edit_email);
        editUsername = (EditText) rootView.findViewById(R.id.edit_username);
        signUpButton = (Button) rootView.findViewById(R.id.btn_sign_up);

        TextView warningText = (TextView) rootView.findViewById(R.id.txt_warning);
        usernameLayout = (RelativeLayout) rootView.findViewById(R.id.username_layout);
        emailLayout = (RelativeLayout) rootView.findViewById(R.id.email_layout);

        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        // No timeout listener is given here, unlike on the sign-in screen.
        loadingDialog.setTimeout(30000, 1000);

        setTitle(rootView, SkinResources.getString("iot_SIGN_UP_1_3"));
        setMoreVisible(rootView, false);

        imageLogo.setVisibility(View.GONE);
        // The username field is hidden in email-only mode; the email field is required in every mode.
        usernameLayout.setVisibility(AppConfig.emailLoginOnly ? View.GONE : View.VISIBLE);
        // The email row stays visible in every configuration.
        emailLayout.setVisibility(View.VISIBLE);

        signUpButton.setText(SkinResources.getString("iot_Next"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_account_sign_up_default, null);
            initViews();
            bindListeners();
            refreshSkin();
            bindClickListeners(rootView);
        }
        // Runs on every call, including the first, so the views are looked up again and a new
        // loading dialog is created each time.
        initViews();
        return rootView;
    }

    DataService.DataCallback lookupCallback = new DataService.DataCallback() {
        @Override
        public void onSuccess(Object result) {
            // Dismissing first means the dialog closes on every success path, including the early
            // returns that follow.
            loadingDialog.dismiss();
            if (result == null || getActivity() == null) {
                return;
            }
            ResponseData response = (ResponseData) result;
            AppLogger.info("IOT_SERVICE", " FragIOTSignUp iotLookUpMemberWithUsername success: " + response.body);

            ConfirmUserInfo confirmUserCallBack = gson.fromJson(response.body, ConfirmUserInfo.class);
            if (confirmUserCallBack == null || StringUtils.isEmpty(confirmUserCallBack.getCode())) {
                return;
            }

            ((AccountLoginActivity) getActivity()).setAccountName(usernameValue);
            ((AccountLoginActivity) getActivity()).setEmail(emailValue);

            // The status is upper-cased before comparing, so the match ignores case. With code "0"
            // and any status other than these two, nothing further happens. A non-zero code is
            // taken to mean a new account and opens the "INPUT PASSWORD" page.
            if (confirmUserCallBack.getCode().equals("0")) {
                if (confirmUserCallBack.getResult().getUserStatus().toUpperCase().equals("UNCONFIRMED")) {
                    resendVerificationCode();
                    ((AccountLoginActivity) getActivity()).showPage("VERIFICATION", true);
                } else if (confirmUserCallBack.getResult().getUserStatus().toUpperCase().equals("CONFIRMED")) {
                    WAApplication.appInstance.showToast(getActivity(), true,
                            SkinResources.getString("User already exists. Please sign in."));
                }
            } else {
                ((AccountLoginActivity) getActivity()).showPage("INPUT PASSWORD", true);
            }
        }

        @Override
        public void onFailure(Exception e) {
            // A failed lookup is only logged, and the dialog is closed without showing the user a
            // message.
            AppLogger.info("IOT_SERVICE", " FragIOTSignUp iotLookUpMemberWithUsername failed: " + e.getLocalizedMessage());
            loadingDialog.dismiss();
        }
    };
}
