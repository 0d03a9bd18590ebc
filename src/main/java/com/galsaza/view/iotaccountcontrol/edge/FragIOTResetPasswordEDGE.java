/*
 * Shows a reset-password form for the account name held by AccountLoginActivity, checks the new
 * password's length, and submits it through IOTAccountManager.forgetPasswordVerification along
 * with the value passed to setAccount. The view is inflated once and cached in rootView.
 * initViews, bindListeners and setupViews must run in that order, because the later steps use the
 * view fields the first one assigns. A successful reset (code "0") leads to signInAccount with the
 * same password, which stores the account and both tokens in IOTLocalPreference and ends the login
 * flow through the activity. A non-zero code or a request failure shows errorDialog with the
 * server message or a generic failure text.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService.DataCallback;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.ThemeColors;

public class FragIOTResetPasswordEDGE extends FragIOTAccountLoginBase {

    /**
     * Cached inflated layout. It is non-null after the first onCreateView, so a later call reuses
     * the same views and skips initialising them again.
     */
    private View rootView = null;
    ImageView logoImage;

    private EditText passwordInput;
    private Button nextButton;
    private TextView passwordHint;
    private ToggleButton hidePasswordToggle;
    /**
     * Spinner shown while the reset request is in flight; resetCallback dismisses it first thing
     * in both of its methods.
     */
    private LoadingDialog loadingDialog;
    /**
     * Cancelable message dialog with its spinner hidden. It is reused for every reset and sign-in
     * error, and its message is overwritten before each show.
     */
    private LoadingDialog errorDialog;
    private TextView hintText;


    /**
     * Password read from the input when Next is tapped. submitReset and signInAccount both read
     * this field, so both requests send the same value.
     */
    private String password;
    /**
     * Set from outside through setAccount and sent as the third argument of
     * forgetPasswordVerification; it is null if setAccount was never called.
     */
    private String account;

    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handler bound to the thread that constructs the fragment; the callbacks post through it
     * before navigating or starting the next request.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views only on the first call. initViews must come first because bindListeners
        // and setupViews dereference the fields it assigns.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_reset_password, null);
            initViews();
            bindListeners();
            setupViews();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    public void setupViews() {

        styleButton();
    }

    private void styleButton() {

        applyTheme(rootView);

        nextButton.setTextColor(ThemeColors.buttonTextColor);
        applyButtonBackground();
    }

    /**
     * Tints the skin's shared login background drawable with the two theme gradient colours. If
     * the skin returns no drawable, the button keeps its layout background.
     */
    private void applyButtonBackground() {

        int buttonBackgroundColor1 = ThemeColors.buttonGradientStart;
        int buttonBackgroundColor2 = ThemeColors.buttonGradientEnd;
        Drawable drawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"),SkinResources.createColorStateList(buttonBackgroundColor1,buttonBackgroundColor2));
        if (nextButton != null && drawable != null) {
            nextButton.setBackground(drawable);
        }
    }

    @Override
    public void onMoreClick() {
        super.onMoreClick();
        hideKeyboard(passwordInput);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        hideKeyboard(passwordInput);
        // Pops this page off the back stack to return to the fragment that pushed it; this is
        // skipped when the fragment is already detached.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void initViews() {

        passwordHint = rootView.findViewById(R.id.txt_password_hint);
        // Starts the hint with HTML from ColorUtils, rendering any images through an image getter
        // tinted dark gray, then appends the skinned requirement text.
        passwordHint.setText(Html.fromHtml(ColorUtils.getHintHtml(),
                ColorUtils
                        .getImageGetter(
                                (WAApplication.appInstance.getApplicationContext()),
                                getResources().getColor(R.color.dark_gray)),
                null));
        // The regex strips leading and trailing horizontal whitespace from the skinned text and
        // leaves inner spaces and line breaks.
        passwordHint.append(
                SkinResources.getString("iot_______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_and_one_letter_are_").replaceAll("(^\\h*)|(\\h*$)", ""));

        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        passwordInput = (EditText) rootView.findViewById(R.id.edit_pwd);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        errorDialog = new LoadingDialog(getActivity(),false,R.style.CustomDialog_CanClose);
        hidePasswordToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);
        errorDialog.setLoadingVisible(false);
        errorDialog.setIcon(R.drawable.deviceaddflow_login_004);
        // Default message only; each error path replaces it with the server message or a generic
        // failure text before showing the dialog.
        errorDialog.setMessage((SkinResources.getString("Your verication code has expired. Please request a new code.")), ThemeColors.disabledColor);
        String username = ((AccountLoginActivity)getActivity()).getAccountName();
        // The layout text acts as a format template with a %s placeholder for the account name. An
        // empty template leaves the hint as laid out.
        String template = (String) hintText.getText();
        if(!StringUtils.isEmpty(template)) {
            String fullText = String.format(template,username);
            hintText.setText(fullText);
            // highlight the account inserted in place of "%s"
            int accountStart = template.indexOf("%s");
            // Offsets come from the template because the text before %s is unchanged by
            // formatting. For example, template "Code sent to %s." with username "bob" gives start
            // 13 and end 16, which covers "bob" in "Code sent to bob.".
            int accountEnd = accountStart + username.length();
            SpannableString ss = new SpannableString(fullText);
            // The span only recolours and underlines the name; its onClick does nothing.
            ClickableSpan spanningAccount = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorPrimary);
                    ds.setUnderlineText(true); // set to false to remove underline
                }
                @Override
                public void onClick(View widget) {

                }
            };
            ss.setSpan(spanningAccount, accountStart, accountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            hintText.setText(ss);
            // A transparent highlight stops the span from drawing a tinted background when
            // pressed.
            hintText.setHighlightColor(Color.TRANSPARENT);
        }

        // Hides the More action and sets the upper-cased skinned title in the shared header.
        setMoreVisible(rootView, false);
        setTitle(rootView, SkinResources.getString("Reset password").toUpperCase());
        //not show logo
        logoImage.setVisibility(View.INVISIBLE);
    }

    public void bindListeners() {

        // Validates the password before any request. An empty password or one shorter than 8
        // characters shows the same length toast: "abc1234" (7) is rejected and "abc12345" (8) is
        // submitted. Only the length is checked here.
        nextButton.setOnClickListener(v -> {
            hideKeyboard(passwordInput);
            password = passwordInput.getText().toString();
            if(StringUtils.isEmpty(password))
            {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_8"));
            }
            else {
                String p = password;
                if (p.length() < 8) {
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_8"));
                } else {
                    // The spinner is shown before the request; resetCallback dismisses it.
                    loadingDialog.show();
                    submitReset();
                }
            }
        });

        // Checked means masked, and unchecked switches the field to a visible-password type.
        // Afterwards, focus returns to the field and the caret moves past the last character of
        // the text already entered.
        hidePasswordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(passwordInput == null) {
                return;
            }
            hideKeyboard(passwordInput);
            if (!isChecked) {
                // Show password
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                // Hide password
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            passwordInput.requestFocus();
            passwordInput.setSelection(passwordInput.getText().toString().length());
        });

        // Set after the listener is attached, so if this changes the state, the listener runs and
        // masks the field from the start.
        hidePasswordToggle.setChecked(true);
    }

    /**
     * Ends the login flow through the host activity; this does nothing once the fragment is
     * detached.
     */
    private void openSignInPage() {

        if (getActivity() != null) {
            ((AccountLoginActivity)getActivity()).finishLogin();
        }
    }

    /**
     * Signs in with the freshly reset password and the activity's account name. On code "0" it
     * saves the account, access token and refresh token before posting navigation, so the stored
     * session exists when the flow ends. A null body or empty code returns with no feedback. Any
     * other code shows the server message in errorDialog.
     */
    private void signInAccount() {

        final String accountName = ((AccountLoginActivity)getActivity()).getAccountName();
        IOTAccountManager.Companion.getInstance().signInAccount(accountName, password, new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                if (null == data) {
                    return;
                }
                ResponseData resData = (ResponseData) data;
                AppLogger.info("IOT_SERVICE", " FragIOTResetPasswordEDGE iotSignInAccount: response received");
                LoginCallBack loginCallBack = gson.fromJson(resData.body,LoginCallBack.class);
                if (loginCallBack == null || StringUtils.isEmpty(loginCallBack.getCode())) {
                    return;
                }
                if (loginCallBack.getCode().equals("0")) {
                    IOTLocalPreference.Companion.saveAccount(accountName);
                    IOTLocalPreference.Companion.saveAccessToken(loginCallBack.getResult().getAccessToken());
                    IOTLocalPreference.Companion.saveRefreshToken(loginCallBack.getResult().getRefreshToken());
                    handler.post(()->{
                        openSignInPage();
                    });
                } else {
                    errorDialog.setMessage(loginCallBack.getMessage(), ThemeColors.disabledColor);
                    showDialog(errorDialog);
                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.error("IOT_SERVICE", " FragIOTResetPasswordEDGE Getting result of login is failed:" +e.getLocalizedMessage());
                errorDialog.setMessage(SkinResources.getString("Failed"), ThemeColors.disabledColor);
                showDialog(errorDialog);
            }
        });
    }

    /**
     * Sends the account name, the new password and the account field to the reset endpoint; the
     * outcome arrives in resetCallback.
     */
    private void submitReset() {

        IOTAccountManager.Companion.getInstance().forgetPasswordVerification(((AccountLoginActivity)getActivity()).getAccountName(), password, account, resetCallback);
    }

    /**
     * Handles the reset reply, dismissing the spinner on every path, including a null response.
     * Code "0" posts signInAccount through the handler, which is dropped if the fragment has
     * detached by then. Any other code shows the server message, and a transport failure shows the
     * generic failure text.
     */
    private DataCallback resetCallback = new DataCallback() {
        @Override
        public void onSuccess(Object data) {
            loadingDialog.dismiss();
            if (null == data) {
                return;
            }
            ResponseData resData = (ResponseData) data;
            AppLogger.info("IOT_SERVICE", " FragIOTResetPasswordEDGE iotForgetPasswordVerification: " + resData.body);
            NormalCallBack callBack = gson.fromJson(resData.body,NormalCallBack.class);
            if (callBack == null || StringUtils.isEmpty(callBack.getCode())) {
                return;
            }
            if (callBack.getCode().equals("0")) {
                handler.post(()->{
                    if (getActivity() == null) return;
                    FragIOTResetPasswordEDGE.this.signInAccount();
                });
            } else {
                errorDialog.setMessage(callBack.getMessage(), ThemeColors.disabledColor);
                showDialog(errorDialog);
            }
        }

        @Override
        public void onFailure(Exception e) {
            AppLogger.error("IOT_SERVICE", " FragIOTResetPasswordEDGE Getting result of resetting is failed:" +e.getMessage());
            loadingDialog.dismiss();
            errorDialog.setMessage(SkinResources.getString("Failed"), ThemeColors.disabledColor);
            showDialog(errorDialog);
        }
    };

    /**
     * Makes the dialog dismissible by the back key or an outside touch before showing it.
     */
    private void showDialog(LoadingDialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Must be called before the user submits for the value to reach forgetPasswordVerification.
     */
    public void setAccount(String account) {
        this.account = account;
    }
}
