/*
 * Shows the sign-in form and drives two requests through IOTAccountManager. The reply to
 * signInAccount, handled in signInCallback, saves the account and tokens to IOTLocalPreference and
 * ends the login flow. The reply to forgetPasswordAccount, handled in checkCallback, opens either
 * the verification page in change-password mode or the forget-password page. A shared textWatcher
 * and onResume both call updateLoginButton, so the button is enabled only while both fields hold
 * non-blank text. The click handlers write the username and password fields, the callbacks read
 * them, and navigation after success goes through the handler and the host AccountLoginActivity.
 */
package com.galsaza.view.iotaccountcontrol.edge;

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
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService.DataCallback;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTVerification;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.ThemeColors;

public class FragIOTSignInEDGE extends FragIOTAccountLoginBase {

    /**
     * Inflated once and reused, so initViews, bindListeners and setupUI run only on the first
     * onCreateView.
     */
    private View rootView = null;
    ImageView logoImage;

    private EditText usernameInput;
    private EditText passwordInput;
    private Button signInButton;
    private TextView forgotPasswordText;
    private TextView warningText;
    private LoadingDialog loadingDialog;
    /**
     * Last username read from the input by the sign-in or forgot-password click; signInCallback
     * saves whatever this field holds when the reply arrives.
     */
    private String username;
    private String password;
    private ToggleButton hidePasswordToggle;
    private TextView signUpText;

    /**
     * Bound to the thread that constructs the fragment; the callbacks post navigation through it.
     */
    private Handler handler = new Handler();
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initViews assigns the fields that bindListeners and setupUI
        // dereference.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_sign_in, null);
            initViews();
            bindListeners();
            setupUI();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    public void setupUI() {

        styleLinks();
        // Gives the username field the initial focus.
        usernameInput.requestFocus();
    }

    private void styleLinks() {

        applyTheme(rootView);

        signInButton.setTextColor(ThemeColors.buttonTextColor);

        // The whole sign-up label becomes one coloured, underlined span. The span's onClick is
        // empty, and the label's own click listener, set in bindListeners, does the navigation.
        String signUpTextString = (String) signUpText.getText();
        SpannableString ss = new SpannableString(signUpTextString);
        ClickableSpan spanningSignUp = new ClickableSpan() {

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
        ss.setSpan(spanningSignUp, 0, signUpTextString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops the span from drawing a tinted background when pressed.
        signUpText.setHighlightColor(Color.TRANSPARENT);
        signUpText.setText(ss);

    }

    @Override
    public void onMoreClick() {
        super.onMoreClick();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        // Closes the keyboard for both fields, then finishes the whole activity rather than
        // popping a fragment, which leaves the login flow without signing in.
        hideKeyboard(usernameInput);
        hideKeyboard(passwordInput);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void initViews() {

        logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
        usernameInput = (EditText) rootView.findViewById(R.id.edit_name);
        passwordInput = (EditText) rootView.findViewById(R.id.edit_pwd);
        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.txt_forgot_password);
        warningText = (TextView) rootView.findViewById(R.id.txt_warning);
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        hidePasswordToggle = (ToggleButton) rootView.findViewById(R.id.hide_pwd);
        signUpText = (TextView) rootView.findViewById(R.id.txt_sign_up);

        setMoreVisible(rootView, false);
        setTitle(rootView, SkinResources.getString("Sign In").toUpperCase());
        // The logo stays invisible but keeps its layout space; the username hint text comes from
        // the skin.
        logoImage.setVisibility(View.INVISIBLE);
        usernameInput.setHint(SkinResources.getString("Username"));
    }

    public void bindListeners() {

        // Checked means masked, and unchecked shows plain text. After the type changes, focus
        // returns to the field and the caret moves past the last character.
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

        // Applied after the listener is attached, so a change to checked runs the listener and
        // masks the field.
        hidePasswordToggle.setChecked(true);
        // Both fields share one watcher, so an edit in either one re-evaluates the button.
        usernameInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        // Reads the raw, untrimmed text. The request goes out only when both values are non-empty,
        // and signIn checks this again.
        signInButton.setOnClickListener(v -> {
            hideKeyboard(usernameInput);
            hideKeyboard(passwordInput);
            username = usernameInput.getText().toString();
            password = passwordInput.getText().toString();
            if(!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                signIn(username, password);
            }
        });

        // With a typed username, the name is stored on the activity and checked with the server.
        // With an empty one, the forget-password page opens directly. A null Editable does
        // nothing.
        forgotPasswordText.setOnClickListener(v -> {
            Editable editable = usernameInput.getText();
            if(editable != null) {
                username = editable.toString();
                if(!StringUtils.isEmpty(username)) {
                    loadingDialog.show();
                    ((AccountLoginActivity) getActivity()).setAccountName(username);
                    checkAccount(username);
                } else {
                    ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
                }
            }
        });

        if(signUpText != null) {
            signUpText.setOnClickListener(v -> {
                ((AccountLoginActivity) getActivity()).showPage("SIGN UP", true);
            });
        }
    }

    /**
     * Finishes the login flow through the activity; this is skipped once the fragment is detached.
     */
    private void openMainPage() {

        if (getActivity() == null) {
            return;
        }
        ((AccountLoginActivity)getActivity()).finishLogin();
    }

    /**
     * Handles the sign-in reply, and a null response returns at once. An unparsable body or empty
     * code only dismisses the spinner. Code "0" stores the account and both tokens first, then
     * posts the dismissal and navigation. Any other code shows the server message in warningText.
     */
    private DataCallback signInCallback = new DataCallback() {
        @Override
        public void onSuccess(Object data) {
            if (null == data) {
                return;
            }

            ResponseData resData = (ResponseData) data;

            AppLogger.info("IOT_SERVICE", " FragIOTSignInEDGE iotSignInAccount: response received");
            LoginCallBack loginCallBack = gson.fromJson(resData.body, LoginCallBack.class);

            if (loginCallBack == null || StringUtils.isEmpty(loginCallBack.getCode())) {
                loadingDialog.dismiss();
                return;
            }
            if (loginCallBack.getCode().equals("0")) {
                IOTLocalPreference.Companion.saveAccount(username);
                IOTLocalPreference.Companion.saveAccessToken(loginCallBack.getResult().getAccessToken());
                IOTLocalPreference.Companion.saveRefreshToken(loginCallBack.getResult().getRefreshToken());

                handler.post(()-> {
                    loadingDialog.dismiss();
                    openMainPage();
                });
            } else {
                loadingDialog.dismiss();
                warningText.setText(loginCallBack.getMessage());
            }
        }

        @Override
        public void onFailure(Exception e) {

            // A transport failure only logs and dismisses the spinner; warningText is left
            // unchanged.
            AppLogger.error("IOT_SERVICE", " FragIOTSignInEDGE Getting result of sign-up is failed:" +e.getMessage());
            loadingDialog.dismiss();
        }
    };

    /**
     * Handles the account check for forgotten passwords. Code "0" posts the creation of
     * FragIOTVerification in change-password mode and shows it. Any other code or failure opens
     * the forget-password page instead, so the user still reaches a recovery screen.
     */
    private DataCallback checkCallback = new DataCallback() {
        @Override
        public void onSuccess(Object data) {
            if (null == data) {
                return;
            }
            ResponseData resData = (ResponseData) data;
            AppLogger.info("IOT_SERVICE", " FragIOTSignInEDGE iotForgetPasswordAccount: " + resData.body);
            NormalCallBack callBack = gson.fromJson(resData.body,NormalCallBack.class);
            if (callBack == null || StringUtils.isEmpty(callBack.getCode())) {
                loadingDialog.dismiss();
                return;
            }
            loadingDialog.dismiss();
            if (callBack.getCode().equals("0"))
            {
                handler.post(()->{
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
        public void onFailure(Exception e) {

            AppLogger.error("IOT_SERVICE", " FragIOTSignInEDGE Getting result of sign-up is failed:" +e.getMessage());
            if (getActivity() != null)
                ((AccountLoginActivity) getActivity()).showPage("FORGET PASSWORD", true);
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onResume() {

        super.onResume();
        // Sets the button state on each resume, including the first one after onCreateView, when
        // empty fields leave the button disabled; the watcher fires only on edits.
        updateLoginButton();
    }

    /**
     * Asks the server about the account. The result goes to checkCallback, which dismisses the
     * spinner the caller showed.
     */
    private void checkAccount(String accountId) {

        IOTAccountManager.Companion.getInstance().forgetPasswordAccount(accountId, checkCallback);
    }

    /**
     * Shows the spinner and starts the request only for non-empty values; signInCallback dismisses
     * the spinner.
     */
    private void signIn(String account, String password) {

        if(!StringUtils.isEmpty(account) && !StringUtils.isEmpty(password)) {
            loadingDialog.show();
            IOTAccountManager.Companion.getInstance().signInAccount(account, password, signInCallback);
        }
    }

    /**
     * Trims before testing, so whitespace-only input keeps the button disabled. For example,
     * username "  " with password "secret" leaves it disabled, while "bob" with "secret" enables
     * it.
     */
    private void updateLoginButton() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            signInButton.setEnabled(false);
        } else {
            signInButton.setEnabled(true);
        }

        // A disabled button's gradient starts at disabledColor instead of buttonGradientStart; the
        // end colour is the same either way.
        int buttonBackgroundColor1 = signInButton.isEnabled()? ThemeColors.buttonGradientStart : ThemeColors.disabledColor;
        int buttonBackgroundColor2 = ThemeColors.buttonGradientEnd;

        Drawable drawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"),SkinResources.createColorStateList(buttonBackgroundColor1,buttonBackgroundColor2));
        if (signInButton != null && drawable != null) {
            signInButton.setBackground(drawable);
        }
    }

    /**
     * Only onTextChanged acts; the other two callbacks are empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
