/*
 * This is the password step of account sign-up. It takes a password twice, checks both entries
 * locally, then calls IOTAccountManager.signUp with the account name and the value the activity
 * returns from getEmail, both read in initViews. A tap on the button validates the input, shows
 * loadingDialog and sends the request. signUpCallback then either writes the name, password and
 * that value back to AccountLoginActivity and shows the "VERIFICATION" page, or shows the server
 * message in errorDialog. Two toggles switch each field between masked and visible text. The view
 * is inflated once and reused, and initViews must run before bindListeners and applyStyles, which
 * read the fields it sets.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragIOTInputPasswordEDGE extends FragIOTAccountLoginBase {

    View rootView;
    ImageView logoImage;
    EditText passwordInput;
    EditText confirmPasswordInput;
    ToggleButton hidePasswordToggle, hideConfirmToggle;

    private TextView passwordHintView;
    Button signUpButton;

    private LoadingDialog loadingDialog;
    /**
     * A LoadingDialog reused as a closable message box. initViews hides its spinner and sets an
     * icon, and each error replaces its message.
     */
    private LoadingDialog errorDialog;

    private Gson gson = new Gson();
    private Handler handler = new Handler();
    private  String accountName = "";
    /**
     * Read from the activity's getEmail in initViews and passed to signUp in the verification-code
     * position. On success it is written back through setEmail.
     */
    private String secondaryCode = "";
    /**
     * Set from the first field on every tap, before validation. The success callback reads it
     * again when storing it on the activity.
     */
    private String password = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating once keeps the typed passwords, toggle states and listeners when the view is
        // requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_input_password, null);
            initViews();
            bindListeners();
            applyStyles();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Returns before the keyboards and navigation are touched, because the cast below needs a
        // live AccountLoginActivity.
        if(getActivity() == null) {
            return;
        }
        hideKeyboard(passwordInput);
        hideKeyboard(confirmPasswordInput);

        AccountLoginActivity first = (AccountLoginActivity)getActivity();
        // Steps back through FragmentNavigator when the activity has an earlier page; otherwise it
        // closes the activity, so back from the first page leaves the flow.
        if (first.hasPreviousPage()) {
            FragmentNavigator.goBack(first);
        } else {
            first.finish();
        }
    }

    public void bindListeners() {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(passwordInput);
                hideKeyboard(confirmPasswordInput);

                // Not trimmed, so spaces count toward the length and must match exactly in both
                // fields.
                password = passwordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();
                // Both fields must have at least 8 characters before they are compared. For
                // example, "abc1234" (7 characters) gives the length toast. "abc12345" against
                // "abc12346" passes this check and then fails the next one with the mismatch
                // toast.
                if (StringUtils.isEmpty(password) || password.length() < 8 || StringUtils.isEmpty(confirmPassword) || confirmPassword.length() < 8)
                {
                    WAApplication.appInstance.showToast(getActivity(), true,  SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_8"));
                    return;
                }

                if (!password.equals(confirmPassword))
                {
                    WAApplication.appInstance.showToast(getActivity(), true,  SkinResources.getString("Password doesn't match"));
                    return;
                }
                // Loading is shown only after both checks pass, and each signUpCallback path
                // dismisses it.
                loadingDialog.show();
                requestSignUp(accountName, secondaryCode, password);
            }
        });

        hidePasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard(passwordInput);
                // Unchecked means shown: the visible-password variation displays the text as plain
                // input. Checked applies the masked password variation.
                if (!isChecked)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Focus returns to the field, and setSelection to the text length puts the cursor
                // at the end after the type change, so typing continues after the existing
                // characters.
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });
        // Called after the listener is registered, so if this changes the toggle's state, the
        // listener applies the masked input type.
        hidePasswordToggle.setChecked(true);

        hideConfirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard(confirmPasswordInput);
                if (!isChecked)
                {
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                confirmPasswordInput.requestFocus();
                confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
            }
        });
        // The same masking setup as above, applied to the confirm field.
        hideConfirmToggle.setChecked(true);
    }

    /**
     * One callback object is shared by every sign-up request from this fragment. It closes the
     * loading dialog before looking at the result.
     */
    private DataService.DataCallback signUpCallback = new DataService.DataCallback() {
        @Override
        public void onSuccess(Object result) {
            loadingDialog.dismiss();
            // A null result, or a body without a code, closes the loading dialog and shows nothing
            // else.
            if(result == null) {
                return;
            }
            ResponseData data = (ResponseData)result;
            AppLogger.info("IOT_SERVICE", "FragIOTInputPasswordEDGE iotSignUpAccount: " + data.body);
            NormalCallBack callBack = gson.fromJson(data.body, NormalCallBack.class);
            if(callBack == null || StringUtils.isEmpty(callBack.getCode())) {
                return;
            }

            if(callBack.getCode().equals("0")) {
                // Posted to the handler. The activity is checked again because it can be gone when
                // the task runs.
                handler.post(() -> {
                    if(getActivity() == null) return;
                    // Each value is written back only when non-empty, so an empty one leaves
                    // whatever the activity already holds.
                    if(!StringUtils.isEmpty(accountName)) {
                        ((AccountLoginActivity) getActivity()).setAccountName(accountName);
                    }
                    if(!StringUtils.isEmpty(password)) {
                        ((AccountLoginActivity) getActivity()).setPassword(password);
                    }
                    if(!StringUtils.isEmpty(secondaryCode)) {
                        ((AccountLoginActivity) getActivity()).setEmail(secondaryCode);
                    }
                    ((AccountLoginActivity) getActivity()).showPage("VERIFICATION", true);
                });

            }else {
                // Any code other than "0" shows the server's message in the reusable error dialog.
                errorDialog.setMessage(callBack.getMessage(), ThemeColors.textColorPrimary);
                showDialogCentered(errorDialog);
            }
        }

        @Override
        public void onFailure(Exception e) {
            loadingDialog.dismiss();
            // With a null exception, the dialog keeps whatever message it last had (initially
            // empty) and is still shown.
            if(e != null) {
                AppLogger.error("IOT_SERVICE", "FragIOTInputPasswordEDGE Getting result of sign-up is failed:" + e);
                errorDialog.setMessage(e.getLocalizedMessage(), ThemeColors.textColorPrimary);
            }
            showDialogCentered((errorDialog));
        }
    };

    public void applyStyles() {
        applyButtonStyle();

        // Puts the password field in focus when the view is first built.
        passwordInput.requestFocus();
    }

    private void applyButtonStyle() {
        applyTheme(rootView);

        signUpButton.setTextColor(ThemeColors.buttonTextColor);
        applyButtonBackground();
    }

    private void applyButtonBackground() {

        int start = ThemeColors.buttonGradientStart;
        int end = ThemeColors.buttonGradientEnd;

        // tint the login background shape with the theme colors
        Drawable newDrawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"),
                SkinResources.createColorStateList(start, end));
        if (signUpButton != null && newDrawable!=null){
            signUpButton.setBackground(newDrawable);
        }
    }

    public void initViews() {
        passwordHintView = rootView.findViewById(R.id.txt_password_hint);
        // The hint starts with HTML rendered through an image getter tinted dark gray; the
        // localized list of conditions is appended after it.
        passwordHintView.setText(
                Html.fromHtml(ColorUtils.getHintHtml(),
                        ColorUtils.getImageGetter(WAApplication.appInstance.getApplicationContext(),
                                getResources().getColor(R.color.dark_gray)),
                        null));
        // strip leading and trailing horizontal whitespace from the localized text
        passwordHintView.append(SkinResources.getString("iot_______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_and_one_letter_are_").replaceAll("(^\\h*)|(\\h*$)", ""));
        logoImage= rootView.findViewById(R.id.image_logo);
        passwordInput = rootView.findViewById(R.id.edit_password);
        confirmPasswordInput = rootView.findViewById(R.id.edit_confirm_password);
        hidePasswordToggle = rootView.findViewById(R.id.hide_pwd);
        hideConfirmToggle = rootView.findViewById(R.id.hide_confirm_pwd);
        signUpButton = rootView.findViewById(R.id.btn_sign_up);

        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        errorDialog = new LoadingDialog(getActivity(), false, R.style.CustomDialog_CanClose);
        // The error dialog starts with no spinner, a fixed icon and an empty message until an
        // error fills it in.
        errorDialog.setLoadingVisible(false);
        errorDialog.setIcon(R.drawable.deviceaddflow_login_004);
        errorDialog.setMessage("", ThemeColors.textColorPrimary);
        setTitle(rootView, SkinResources.getString("Set Password").toUpperCase());
        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);

        // Read only once, when the view is first created, so later changes on the activity are not
        // seen here. The host must be an AccountLoginActivity for the cast.
        accountName = ((AccountLoginActivity)getActivity()).getAccountName();
        secondaryCode = ((AccountLoginActivity)getActivity()).getEmail();
        logoImage.setVisibility(View.INVISIBLE);
    }

    private void requestSignUp(String accountName, String verificationCode, String password) {
        // signUp takes the name, then the password, then the code, so the second and third
        // arguments swap places relative to this method's parameters.
        IOTAccountManager.Companion.getInstance().signUp(accountName, password, verificationCode, signUpCallback);
    }

    private void showDialogCentered(LoadingDialog loadingDialog) {
        // Lets the error dialog be dismissed by a touch outside it.
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

}
