/*
 * Sets a new password as the last step of a password reset, using a token passed in through
 * setToken and the account name held by AccountLoginActivity. After local strength checks,
 * submitReset either sends the reset directly or, when the account is an e-mail address, first
 * asks IOTAccountManager for the user name behind it and then sends the reset under that name.
 * resetCallback handles the reset reply: code "0" shows a success dialog and switches the activity
 * to the "SIGN IN" page, and any other code shows the message as a toast. The mode setters must be
 * called before the view is first created, because initViews reads them once.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.LookEmailCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTResetPassword extends FragIOTAccountLoginBase {

    private View rootView = null;
    ImageView lineImage;
    ImageView logoImage;
    private EditText passwordInput;
    private Button nextButton;
    private TextView hintView;
    private LoadingDialog verifyingDialog;
    private LoadingDialog successDialog;
    private ToggleButton hideToggle;
    private TextView passwordHintView;

    private Gson gson = new Gson();
    private Handler handler = new Handler();

    /**
     * token is passed unchanged to forgetPasswordVerification, and newPassword is overwritten on
     * each Submit click.
     */
    private String token;
    private String newPassword;

    /**
     * Read only in initViews to choose the title. loginMode wins when both are set, and with
     * neither set the title is left as the layout has it.
     */
    private boolean changeMode;
    private boolean loginMode;

    /**
     * Runs with verifyingDialog already showing. Branches that end without sending a reset dismiss
     * it themselves; otherwise resetCallback dismisses it.
     */
    private void submitReset() {
        String account = ((AccountLoginActivity)getActivity()).getAccountName();
        // An e-mail account needs a lookup first, because the reset request is sent under a user
        // name.
        if (StringUtils.isValidEmail(account)) {
            // Resolve the user name for the entered e-mail before resetting
            IOTAccountManager.Companion.getInstance().forgetPasswordAccount(account, new DataService.DataCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (data == null || getActivity() == null) return;

                    ResponseData responseData = (ResponseData)data;
                    AppLogger.info("IOT_SERVICE"," FragIOTResetPassword iotForgetPasswordAccount: " + responseData.body);
                    LookEmailCallBack verifyCallBack = gson.fromJson(responseData.body, LookEmailCallBack.class);
                    if (verifyCallBack == null || StringUtils.isEmpty(verifyCallBack.getCode())) {
                        verifyingDialog.dismiss();
                        return;
                    }
                    if (verifyCallBack.getCode().equals("0")) {
                        if (verifyCallBack.getResult() != null && !StringUtils.isEmpty(verifyCallBack.getResult().getUsername())) {
                            String userName = verifyCallBack.getResult().getUsername();
                            // With useAccountAsUsername set, the e-mail itself serves as the user
                            // name; otherwise the name from the lookup is used. In both cases the
                            // e-mail is stored as the activity's e-mail.
                            if (AppConfig.useAccountAsUsername) {
                                userName = account;
                                ((AccountLoginActivity)getActivity()).setAccountName(account);
                            } else {
                                ((AccountLoginActivity)getActivity()).setAccountName(userName);
                            }
                            ((AccountLoginActivity)getActivity()).setEmail(account);
                            // The reset is chained from inside the lookup callback, so it is sent
                            // only after a user name has been found.
                            IOTAccountManager.Companion.getInstance().forgetPasswordVerification(userName, newPassword, token, resetCallback);
                        } else {
                            verifyingDialog.dismiss();
                            WAApplication.appInstance.showToast(getActivity(), true, "Username is empty");
                        }
                    } else {
                        verifyingDialog.dismiss();
                        WAApplication.appInstance.showToast(getActivity(), true, verifyCallBack.getMessage());
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    verifyingDialog.dismiss();
                    if (error != null) {
                        AppLogger.error("IOT_SERVICE"," FragIOTResetPassword Getting result of sign-up is failed:" + error.getLocalizedMessage());
                        WAApplication.appInstance.showToast(getActivity(), true, error.getMessage());
                    }
                }
            });
        } else {
            // An account that is not an e-mail is sent as the user name as it stands.
            IOTAccountManager.Companion.getInstance().forgetPasswordVerification(account, newPassword, token, resetCallback);
        }
    }

    /**
     * Dismisses verifyingDialog before anything else on every reply. A null reply, an unparsable
     * body or a missing code ends the callback silently.
     */
    private DataService.DataCallback resetCallback = new DataService.DataCallback() {
        @Override
        public void onSuccess(Object data) {
            verifyingDialog.dismiss();
            if (data == null) return;

            ResponseData responseData = (ResponseData) data;
            AppLogger.info("IOT_SERVICE"," FragIOTResetPassword iotForgetPasswordVerification: " + responseData.body);
            NormalCallBack normalCallBack = gson.fromJson(responseData.body, NormalCallBack.class);

            if (normalCallBack == null || StringUtils.isEmpty(normalCallBack.getCode())) {
                return;
            }

            if (normalCallBack.getCode().equals("0")) {
                // Posted through handler so the dialog and page switch run after this callback
                // returns. The activity is checked again because the fragment may be detached by
                // then.
                handler.post(() -> {
                    if (getActivity() == null) return;
                    showSuccessAndNavigate();
                });
            } else {
                AppLogger.error("IOT_SERVICE"," FragIOTResetPassword Getting result of resetting is failed:" + normalCallBack.getMessage());
                WAApplication.appInstance.showToast(getActivity(), true, normalCallBack.getMessage());
            }
        }

        @Override
        public void onFailure(Exception error) {
            AppLogger.error("IOT_SERVICE"," FragIOTResetPassword Getting result of resetting is failed:" + error.getMessage());
            verifyingDialog.dismiss();
            // The failure toast always shows a fixed message rather than the error text.
            WAApplication.appInstance.showToast(getActivity(), true, "Password modification failed, please try again.");
        }
    };

    /**
     * Shows the closable success dialog and then switches the activity to the sign-in page while
     * the dialog is still open.
     */
    private void showSuccessAndNavigate() {
        successDialog.show();
        ((AccountLoginActivity)getActivity()).showPage("SIGN IN", true);
    }

    /**
     * Tints the login background shape with the button gradient colours and the divider with the
     * primary text colour. Each is applied only when it is non-null.
     */
    private void applyImageTheme() {
        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;

        Drawable gradientDrawable;
        Drawable shapeDrawable = SkinResources.getDrawable("shape_iot_login_bg");
        gradientDrawable = SkinResources.tintDrawable(shapeDrawable, SkinResources.createColorStateList(startColor, endColor));
        if (nextButton != null && gradientDrawable != null) {
            nextButton.setBackground(gradientDrawable);
        }
        Drawable lineDrawable = SkinResources.tintDrawable("deviceaddflow_login_001",ThemeColors.textColorPrimary);
        if (lineDrawable != null) {
            if (lineImage != null) {
                lineImage.setImageDrawable(lineDrawable);
            }
        }
    }

    /**
     * Base theming of rootView runs first, then colours are set per view. This needs the views
     * found by initViews.
     */
    private void applyTheme() {
        applyTheme(rootView);
        if (nextButton != null) {
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if (passwordInput != null) {
            passwordInput.setTextColor(ThemeColors.textColorPrimary);
        }

        applyImageTheme();
    }

    @Override
    public void onMoreClick() {
        super.onMoreClick();

        hideKeyboard(passwordInput);
    }

    /**
     * Hides the keyboard, then pops this fragment only while it still has an activity.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();

        hideKeyboard(passwordInput);

        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void bindListeners() {
        nextButton.setOnClickListener(v -> {
            hideKeyboard(passwordInput);
            newPassword = passwordInput.getText().toString();
            // isValidPassword also rejects empty input, so both failures show the same strength
            // toast.
            if (StringUtils.isEmpty(newPassword) || !isValidPassword(newPassword)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Password strength failure"));
                return;
            }
            // Shown before submitReset starts any request, as submitReset requires.
            verifyingDialog.show();
            submitReset();
        });

        // A checked toggle masks the text. The field then takes focus and its cursor returns to
        // the end after the input type changes.
        hideToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(passwordInput == null) return;
            hideKeyboard(passwordInput);
            if (!isChecked) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            passwordInput.requestFocus();
            passwordInput.setSelection(passwordInput.getText().toString().length());
        });
        // Set after the listener is attached, so a change to checked also applies the masked input
        // type.
        hideToggle.setChecked(true);
    }

    public void setupTheme() {
        applyTheme();
    }

    public void initViews() {
        lineImage = rootView.findViewById(R.id.iv_line1);
        logoImage = rootView.findViewById(R.id.image_logo);
        passwordInput = rootView.findViewById(R.id.edit_pwd);
        nextButton = rootView.findViewById(R.id.btn_next);
        hintView = rootView.findViewById(R.id.txt_hint);

        verifyingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        // successDialog reuses LoadingDialog with its spinner and icon hidden, and can be closed
        // by back or by touching outside it.
        successDialog = new LoadingDialog(getActivity(), false, R.style.CustomDialog_CanClose);
        hideToggle = rootView.findViewById(R.id.hide_pwd);

        successDialog.setLoadingVisible(false);
        successDialog.setIconVisible(false);
        successDialog.setCancelable(true);
        successDialog.setCanceledOnTouchOutside(true);
        String tip = SkinResources.getString("The password has been modified successfully. Please log in again.");
        successDialog.setMessage(tip, ThemeColors.accentColor);

        // The account's e-mail, not its user name, is what gets inserted into the hint.
        String userName = ((AccountLoginActivity)getActivity()).getEmail();
        String message = SkinResources.getString("iot__Please_set_a_new_password_for_this_account__n____");
        if (!StringUtils.isEmpty(message)) {
            String resultText = String.format(message, userName);
            hintView.setText(resultText);
            hintView.setTextColor(ThemeColors.textColorPrimary);
            int start = message.indexOf("%s");
            SpannableString spannableString = new SpannableString(resultText);
            // Highlight the account name inside the hint
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorPrimary);
                }

                @Override
                public void onClick(View widget) {

                }
            }, start, start + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintView.setText(spannableString);
            // The span's onClick does nothing, and a transparent highlight stops a tap from
            // drawing a selection background.
            hintView.setHighlightColor(Color.TRANSPARENT);
        } else {
            String m = message.replace("%s", "");
            hintView.setText(m);
        }


        setMoreVisible(rootView, false);
        if (loginMode) {
            setTitle(rootView, SkinResources.getString("iot_LOGIN"));
        } else if (changeMode) {
            setTitle(rootView, SkinResources.getString("iot_CHANGE_PASSWORD"));
        }

        verifyingDialog.setMessage(SkinResources.getString("Verifying"), ThemeColors.accentColor);

        // The logo is hidden, and the same password-condition hint as in sign-up is built from
        // HTML with dark-gray images.
        logoImage.setVisibility(View.GONE);
        passwordHintView = rootView.findViewById(R.id.txt_password_hint);
        passwordHintView.setTextColor(ThemeColors.hintColor);
        String htmlFormatString = ColorUtils.getHintHtml();
        Html.ImageGetter imageGetter = ColorUtils.getImageGetter(WAApplication.appInstance.getApplicationContext(), getResources().getColor(R.color.dark_gray));
        passwordHintView.setText(Html.fromHtml(htmlFormatString, imageGetter, null));

        String desc = SkinResources.getString("iot______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_or_one_symbol_is_inc");
        // Trims only horizontal whitespace at both ends; line breaks inside the text are kept.
        desc = desc.replaceAll("(^\\h*)|(\\h*$)","");
        passwordHintView.append(desc);
        nextButton.setText(SkinResources.getString("iot_Submit"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once with no parent, so the modes must already be set when this first runs.
            rootView = inflater.inflate(R.layout.frag_account_reset_password_default, null);
            initViews();
            bindListeners();
            setupTheme();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    public void setChangeMode(boolean mode) {
        changeMode = mode;
    }

    public void setLoginMode(boolean mode) {
        loginMode = mode;
    }

    /**
     * Must be called before Submit, because submitReset sends this value as the reset token.
     */
    public void setToken(String token) {
        this.token = token;
    }

    // At least 8 characters, containing a letter and a digit
    private boolean isValidPassword(String password) {
        // Null or empty input fails first, then anything under 8 characters. The rest must contain
        // an ASCII letter and a digit. For example, "newpass99" passes and "abcdefgh" fails (no
        // digit).
        if(TextUtils.isEmpty(password)) return false;
        if (password.length() < 8) {
            return false;
        }else if(password.matches(".*[a-zA-Z].*") && password.matches(".*[0-9].*")){
            return true;
        }
        return false;
    }
}
