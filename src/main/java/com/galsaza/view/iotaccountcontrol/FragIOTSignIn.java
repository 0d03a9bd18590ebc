/*
 * Runs the account sign-in screen: the Sign In button is enabled only while both fields hold
 * non-blank text, and a click sends the credentials through IOTAccountManager with signInCallback.
 * On a reply code of "0", the account name and both tokens go into IOTLocalPreference and the host
 * activity finishes the login; any other code shows the server's message. The forgot-password link
 * either requests a reset for the typed name or opens the "FORGET PASSWORD" page. The view is
 * inflated once into rootView, and initViews must run before bindListeners and refreshSkin because
 * both use the views it finds. The host activity is cast to AccountLoginActivity throughout.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTSignIn extends FragIOTAccountLoginBase {

    ImageView imageLogo;
    ImageView ivLine1,ivLine2;
    private EditText editName;
    private EditText editPassword;
    private Button signInButton;
    private ToggleButton hidePasswordToggle;
    private TextView forgotPasswordText;
    private TextView signUpText;
    private LoadingDialog loadingDialog;
    private TextView labelHint;
    private String username;
    private String password;

    /**
     * Cached after the first inflation, so later onCreateView calls return the same view with its
     * fields and listeners already set up.
     */
    private View rootView = null;

    /**
     * Hands control back to the host activity, which must be an AccountLoginActivity or the cast
     * throws.
     */
    private void returnToHome() {
        ((AccountLoginActivity) getActivity()).finishLogin();
    }

    @Override
    public void onMoreClick() {
        super.onMoreClick();
    }

    @Override
    public void onBackClick() {
        // The base handling runs first, then the keyboard is hidden for both fields; the activity
        // is finished only while the fragment is still attached.
        super.onBackClick();
        hideKeyboard(editName);
        hideKeyboard(editPassword);
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * Both values are trimmed, so a field holding only spaces keeps the button disabled; for
     * example, name "bob" with password "   " disables it. The enabled state is then read back to
     * tint the background: only the gradient start switches to disabledColor, and the end color
     * stays the same.
     */
    private void updateLoginButton() {
        String name = editName.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(password))
            signInButton.setEnabled(true);
        else
            signInButton.setEnabled(false);

        int gradientStart = ThemeColors.buttonGradientStart;
        int gradientEnd = ThemeColors.buttonGradientEnd;
        int startColor = signInButton.isEnabled() ? gradientStart : ThemeColors.disabledColor;
        Drawable drawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"),
                SkinResources.createColorStateList(startColor, gradientEnd));
        // When no tinted drawable comes back, the button keeps its current background.
        if (null != signInButton && null != drawable)
            signInButton.setBackground(drawable);
    }

    /**
     * Both fields share one watcher, and only onTextChanged acts, so the button state is
     * re-evaluated on every edit to either field.
     */
    TextWatcher loginTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateLoginButton();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Reads signUpText's current text to place the span, so it depends on initViews having set
     * that text first.
     */
    private void applySkinColors() {
        applyTheme(rootView);

        signInButton.setTextColor(ThemeColors.buttonTextColor);

        if (editName != null)
            editName.setTextColor(ThemeColors.textColorPrimary);
        if (labelHint != null)
            labelHint.setTextColor(ThemeColors.textColorPrimary);
        if (editPassword != null)
            editPassword.setTextColor(ThemeColors.textColorPrimary);

        String hilightText = SkinResources.getString("iot_Sign_up");

        if (signUpText != null)
            signUpText.setTextColor(ThemeColors.textColorPrimary);

        if (forgotPasswordText != null)
            forgotPasswordText.setTextColor(ThemeColors.textColorPrimary);

        // The underline starts where the "Sign up" string begins and runs to the end of the text.
        // If that string is absent, spanStart stays 0 and the whole text is styled.
        String text = (String) signUpText.getText();
        int spanStart = 0;
        if (text.contains(hilightText)) {
            spanStart = text.indexOf(hilightText);
        }
        SpannableString spannableString = new SpannableString(text);
        // The span's onClick is empty because clicks on signUpText are handled by the listener set
        // in bindListeners; the span only draws the primary color and an underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.textColorPrimary);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {

            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span. As an
        // example, for the text "Don't have an account? Sign up", the highlight "Sign up" starts
        // at index 23, so the span covers 23 to 30.
        spannableString.setSpan(clickableSpan, spanStart, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        signUpText.setHighlightColor(Color.TRANSPARENT);// 设置点击后的颜色为透明
        signUpText.setText(spannableString);

        // The same tinted line image is used for both divider views; if the tint returns null,
        // both keep their existing images.
        Drawable drawable = SkinResources.tintDrawable("deviceaddflow_login_001", ThemeColors.textColorPrimary);
        if (null != drawable) {
            if (ivLine1 != null)
                ivLine1.setImageDrawable(drawable);
            if (ivLine2 != null)
                ivLine2.setImageDrawable(drawable);
        }
    }

    /**
     * Assumes initViews has already assigned every view used here.
     */
    public void bindListeners() {
        // A checked toggle means the password is masked, and an unchecked one shows it as plain
        // visible-password text.
        hidePasswordToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (editPassword == null) return;
            hideKeyboard(editPassword);
            if (!isChecked) {
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type moves the cursor, so it is put back at the end of the
            // current text.
            editPassword.setSelection(editPassword.getText().toString().length());
        });
        // Because the listener is registered first, a change to checked runs it and the field
        // starts masked.
        hidePasswordToggle.setChecked(true);

        editName.addTextChangedListener(loginTextWatcher);
        editPassword.addTextChangedListener(loginTextWatcher);

        signInButton.setOnClickListener((view) -> {
            hideKeyboard(editName);
            hideKeyboard(editPassword);
            username = editName.getText().toString();
            // These values are read untrimmed, unlike the check in updateLoginButton, and they are
            // kept in fields because signInCallback later saves username.
            password = editPassword.getText().toString();

            // An empty username returns without any message.
            if (StringUtils.isEmpty(username))
                return;

            // The length check counts raw characters: "abc12345" (8) goes through, while "abc1234"
            // (7) shows the toast and stops.
            if (StringUtils.isEmpty(password) || password.length() < 8) {
                WAApplication.appInstance.showToast(getActivity(), true,
                        SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_8"));
                return;
            }
            signIn(username, password);
        });

        // With a name already typed, the dialog is shown, the name is handed to the activity and a
        // reset is requested. With an empty name, the "FORGET PASSWORD" page opens without any
        // request.
        forgotPasswordText.setOnClickListener((view) -> {
            Editable text = editName.getText();
            if (text != null) {
                username = text.toString();
                if (!StringUtils.isEmpty(username)) {
                    loadingDialog.show();
                    ((AccountLoginActivity) getActivity()).setAccountName(username);
                    requestPasswordReset(username);
                } else {
                    ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
                }
            }
        });

        if (signUpText != null)
            signUpText.setOnClickListener((view) -> {
                ((AccountLoginActivity) getActivity()).showPage("SIGN UP", true);
            });
    }

    public void refreshSkin() {
        applySkinColors();
    }

    /**
     * The field hint follows a fixed priority: useUsernameLogin wins over emailLoginOnly, and the
     * combined hint is used only when neither flag is set.
     */
    public void initViews() {
        imageLogo = (ImageView) rootView.findViewById(R.id.image_logo);
        editName = (EditText) rootView.findViewById(R.id.edit_name);
        editPassword = (EditText) rootView.findViewById(R.id.edit_pwd);
        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.txt_forgot_password);
        TextView warningText = (TextView) rootView.findViewById(R.id.txt_warning);
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        hidePasswordToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);
        signUpText = (TextView) rootView.findViewById(R.id.txt_sign_up);
        ivLine1 = (ImageView) rootView.findViewById(R.id.iv_line1);
        ivLine2 = (ImageView) rootView.findViewById(R.id.iv_line2);

        labelHint = (TextView) rootView.findViewById(R.id.tv_label_hint);

        setMoreVisible(rootView, false);
        setTitle(rootView, SkinResources.getString("iot_LOGIN"));

        if (AppConfig.showNetworkAccountHint) {
            if (labelHint != null) {
                labelHint.setVisibility(View.VISIBLE);
                labelHint.setText(SkinResources.getString("This_is_your_HomeNetwerks_account_that_is_different_from_Alexa__"));
            }
        }

        // The timeout listener only shows a toast; ticks are ignored.
        loadingDialog.setTimeout(30000, 1000, new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                WAApplication.appInstance.showToast(getActivity(), true, "Request timed out, please try again");
            }

            @Override
            public void onTick(long msUntilFinished) {

            }
        });
        loadingDialog.setMessage(SkinResources.getString("Logging in"), ThemeColors.disabledColor);

        imageLogo.setVisibility(View.GONE);

        if (AppConfig.useUsernameLogin)
            editName.setHint(SkinResources.getString("Username"));
        else if (AppConfig.emailLoginOnly)
            editName.setHint(SkinResources.getString("E-mail"));
        else
            editName.setHint(SkinResources.getString("Username or E-mail"));

        signInButton.setText(SkinResources.getString("iot_Sign_In"));
        forgotPasswordText.setText(SkinResources.getString("iot_Forgot_your_password_"));
        // The text set here is what applySkinColors later searches for the "iot_Sign_up" string.
        signUpText.setText(SkinResources.getString("iot_Don_t_have_an_account__Sign_up"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With SOFT_INPUT_ADJUST_PAN, the window pans to keep the focused field visible above the
        // soft keyboard instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            // The layout is inflated without a parent, so it is not attached here and the
            // container's layout parameters are not applied to its root.
            rootView = inflater.inflate(R.layout.frag_account_sign_in_default, null);
            initViews();
            bindListeners();
            refreshSkin();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the button on each resume, because the cached view may come back with text
        // already in the fields.
        updateLoginButton();
    }

    /**
     * Created together with the fragment and tied to the looper of the thread that built it; the
     * callbacks post their UI steps through it.
     */
    private Handler handler = new Handler();
    private Gson gson = new Gson();

    /**
     * On a null result, or a body whose code is missing, the method returns early and leaves the
     * loading dialog to its own timeout.
     */
    private DataService.DataCallback forgotPasswordCallback = new DataService.DataCallback() {
        @Override
        public void onSuccess(Object result) {
            if (result == null) {
                return;
            }
            ResponseData response = (ResponseData) result;
            AppLogger.info("IOT_SERVICE", " FragIOTSignIn iotForgetPasswordAccount: " + response.body);

            NormalCallBack verificationCallBack = gson.fromJson(response.body, NormalCallBack.class);
            if (verificationCallBack == null || StringUtils.isEmpty(verificationCallBack.getCode())) {
                return;
            }
            loadingDialog.dismiss();
            // Code "0" opens FragIOTVerification in login mode through the handler. Any other
            // non-empty code goes straight to the "FORGET PASSWORD" page.
            if (verificationCallBack.getCode().equals("0")) {
                handler.post(() -> {
                    if (getActivity() == null) return;
                    FragIOTVerification fragIOTVerification = new FragIOTVerification();
                    fragIOTVerification.setLoginMode(true);
                    ((AccountLoginActivity) getActivity()).showFragment(fragIOTVerification, true);
                });

            } else if (getActivity() != null) {
                ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
            }
        }

        @Override
        public void onFailure(Exception e) {
            AppLogger.error("IOT_SERVICE", " FragIOTSignIn Getting result of sign-up is failed:" + e.getMessage());
            // A failed reset request also falls back to the "FORGET PASSWORD" page, so the user
            // can still enter an account manually.
            if (getActivity() != null)
                ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
            loadingDialog.dismiss();
        }
    };

    /**
     * Parses the body as a LoginCallBack. On code "0" it stores username, the value captured at
     * click time, along with the access and refresh tokens from getResult(), then posts the dialog
     * dismissal and the return home.
     */
    private DataService.DataCallback signInCallback = new DataService.DataCallback() {
        @Override
        public void onSuccess(Object result) {
            if (result == null) {
                return;
            }
            ResponseData response = (ResponseData) result;
            // The response carries the access and refresh tokens, so its body is not logged
            AppLogger.info("IOT_SERVICE", " FragIOTSignIn iotSignInAccount: response received");

            LoginCallBack loginCallBack = gson.fromJson(response.body, LoginCallBack.class);
            if (loginCallBack == null || StringUtils.isEmpty(loginCallBack.getCode())) {
                return;
            }

            if (loginCallBack.getCode().equals("0")) {
                // save in sharedpreference
                IOTLocalPreference.Companion.saveAccount(username);
                IOTLocalPreference.Companion.saveAccessToken(loginCallBack.getResult().getAccessToken());
                IOTLocalPreference.Companion.saveRefreshToken(loginCallBack.getResult().getRefreshToken());
                handler.post(() -> {
                    loadingDialog.dismiss();
                    // The dialog is dismissed before the attachment check, so it closes even if
                    // the fragment has been detached by then.
                    if (getActivity() == null) return;
                    returnToHome();
                });

            } else {
                loadingDialog.dismiss();
                // A failed login with no message closes the dialog and shows nothing.
                if (StringUtils.isEmpty(loginCallBack.getMessage())) {
                    return;
                }
                // Only this exact server message is replaced with a friendlier text; every other
                // message is shown as received.
                if (loginCallBack.getMessage().equals("Incorrect username or password")) {
                    WAApplication.appInstance.showToast(getActivity(), true, "your email or password is incorrect");
                } else {
                    WAApplication.appInstance.showToast(getActivity(), true, loginCallBack.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            AppLogger.error("IOT_SERVICE", " FragIOTSignIn Getting result of sign-up is failed:" + e.getMessage());
            loadingDialog.dismiss();
            WAApplication.appInstance.showToast(getActivity(), true, "Network error, please try again");
        }
    };

    private void requestPasswordReset(String username) {
        IOTAccountManager.Companion.getInstance().forgetPasswordAccount(username, forgotPasswordCallback);
    }

    /**
     * Repeats the emptiness check so a direct call cannot start a request. The dialog is shown
     * before the request so either callback can dismiss it.
     */
    private void signIn(String username, String password) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) return;
        loadingDialog.show();
        IOTAccountManager.Companion.getInstance().signInAccount(username, password, signInCallback);
    }
}
