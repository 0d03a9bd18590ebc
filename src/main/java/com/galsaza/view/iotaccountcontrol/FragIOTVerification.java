/*
 * Collects an emailed verification code and routes it according to which mode flag was set before
 * the view is created. initView uses the flags to choose the title, hint text and layout. In login
 * or change-password mode, Next passes the code as a token to FragIOTResetPassword without
 * checking it with the server, and the resend link asks the forget-password service to send
 * another code to the email held by the activity. In the default sign-up mode, Next sends the
 * email and code to confirmVerifyCode, and a "0" reply returns to the sign-in page. A progress
 * dialog, a reusable message dialog and a confirm dialog share the screen.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.ConfirmDialog3;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragIOTVerification extends FragIOTAccountLoginBase {

    private View rootView = null;
    private LoadingDialog sendingDialog = null;
    /**
     * Not a spinner: a message-only dialog with an icon. Its text is replaced for a resend failure
     * or a server rejection, and the new text stays until it is replaced again.
     */
    private LoadingDialog expiredDialog = null;

    private TextView resendText = null;
    /**
     * Its positive button returns to the sign-in page, and its negative button only closes it.
     */
    private ConfirmDialog3 timeoutDialog = null;

    private EditText codeInput = null;
    private TextView hintText = null;
    private TextView spamHintText = null;
    private ImageView logoImage = null;
    ImageView lineImage = null;
    private Button nextButton = null;

    /**
     * Filled from the input each time Next is pressed, and read later by confirmVerifyCode.
     */
    private String verifyCode;
    /**
     * When both flags are false the screen is in sign-up mode. When both are true, fromLogin wins
     * in the title, the hint layout and the Next handling.
     */
    private boolean fromLogin = false;
    private boolean fromChangePassword = false;
    private Gson gson = new Gson();
    private Handler mainHandler = new Handler();

    public void setLoginMode(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    public void setChangePasswordMode(boolean fromChangePassword) {
        this.fromChangePassword = fromChangePassword;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        hideKeyboard(codeInput);
    }

    @Override
    public void onCloseClick() {
        super.onCloseClick();
        hideKeyboard(codeInput);

        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        // Close goes back one page when the activity has one. Otherwise it finishes the activity.
        if (activity.hasPreviousPage()) {
            FragmentNavigator.goBack(activity);
        } else {
            activity.finish();
        }
    }

    public void initListeners() {
        timeoutDialog.setButtonListener(new ConfirmDialog3.DialogButtonListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                ((AccountLoginActivity) getActivity()).showPage("SIGN IN", true);
            }
        });
        resendText.setOnClickListener(v -> {
            // In sign-up mode a tap does nothing, because the same text view only shows the
            // address the code was sent to.
            if (fromLogin || fromChangePassword) {
                // 从登录或者忘记密码进来，重新发送验证吗
                resendVerifyCode();
            }
        });

        nextButton.setOnClickListener(view -> {
            // The text is taken untrimmed, so " 1234" is passed on as it is. A whitespace-only
            // entry never gets here, because updateNextButton trims the text and keeps the button
            // disabled.
            verifyCode = codeInput.getText().toString();
            if (StringUtils.isEmpty(verifyCode)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Please enter confirm code."));
                return;
            }
            //隐藏键盘
            hideKeyboard(codeInput);
            if (fromLogin) {
                FragIOTResetPassword frag = new FragIOTResetPassword();
                frag.setLoginMode(fromLogin);
                frag.setToken(verifyCode);
                ((AccountLoginActivity) getActivity()).showFragment(frag, true);
            } else if (fromChangePassword) {
                FragIOTResetPassword frag = new FragIOTResetPassword();
                frag.setChangeMode(fromChangePassword);
                frag.setToken(verifyCode);
                ((AccountLoginActivity) getActivity()).showFragment(frag, true);
            } else {
                confirmVerifyCode();
            }

        });


        // Re-runs the enable check and restyles the button after every change to the text.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public void initTheme() {
        applyTheme();
    }

    public void initView() {

        lineImage = rootView.findViewById(R.id.iv_line1);
        logoImage = rootView.findViewById(R.id.image_logo);
        codeInput = rootView.findViewById(R.id.edit_code);
        nextButton = rootView.findViewById(R.id.btn_next);
        hintText = rootView.findViewById(R.id.txt_hint);
        spamHintText = rootView.findViewById(R.id.txt_hint2);
        resendText = rootView.findViewById(R.id.txt_resend);

        // All three dialogs are built on the current activity, so initView needs the fragment to
        // be attached.
        timeoutDialog = new ConfirmDialog3(getActivity());

        sendingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        expiredDialog = new LoadingDialog(getActivity(), false, R.style.CustomDialog_CanClose);


        setBackVisible(rootView, false);
        showCloseButton(rootView, true);

        if (this.fromLogin) {
            setTitle(rootView, SkinResources.getString("iot_LOGIN"));
        } else if (fromChangePassword) {
            setTitle(rootView, SkinResources.getString("iot_CHANGE_PASSWORD"));
        } else {
            setTitle(rootView, SkinResources.getString("iot_SIGN_UP_3_3"));
        }

        timeoutDialog.init();
        timeoutDialog.setMessage("Request timed out\nPlease try again");
        timeoutDialog.setButtonTexts("Try Again", "Cancel");

        // The sending dialog gets a 30 s timeout (30 * 1000 ms), and onStop cancels its timer.
        sendingDialog.setTimeout(30 * 1000, 1000);
        sendingDialog.setMessage(SkinResources.getString("iot_Sending_request"), ThemeColors.disabledColor);
        expiredDialog.setLoadingVisible(false);
        expiredDialog.setIcon(R.drawable.deviceaddflow_login_004);
        expiredDialog.setMessage(SkinResources.getString("Your verication code has expired. Please request a new code."), ThemeColors.disabledColor);

        hintText.setTextColor(ThemeColors.textColorPrimary);
        hintText.setText(SkinResources.getString("The verification code has been sent to your mailbox.\n Please check and enter the verification code."));
        codeInput.setHint(SkinResources.getString("Verification code"));
        resendText.setTextColor(WAApplication.resourcesHolder.getColor(R.color.iot_F5A623));
        resendText.setText(SkinResources.getString("iot_Resend_the_verification_code"));
        nextButton.setText(SkinResources.getString("iot_Next"));
        spamHintText.setText(SkinResources.getString("iot_Please_check_your_spam_folder_if_you_don_t_see_the_message_in_your_inbox_"));
        spamHintText.setTextColor(ThemeColors.hintColor);

        String accountStr = ((AccountLoginActivity) getActivity()).getAccountName();
        // Sign-up mode hides both hint texts, puts the account into the resend text by replacing
        // the placeholder, and adds top margin above Next to fill the gap.
        if (!(this.fromLogin || fromChangePassword)) {
            hintText.setVisibility(View.GONE);
            codeInput.setHint(SkinResources.getString("Please enter verification code"));
            String replaceAccount = "XXXXXXXX";
            resendText.setText(SkinResources.getString("iot_A_verification_code_has_been_sent_to__nXXXXXXXX_").replace(replaceAccount, accountStr));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
            layoutParams.setMargins(0, (int) this.getResources().getDimension(R.dimen.width_50), 0, 0);
            nextButton.setLayoutParams(layoutParams);
            spamHintText.setVisibility(View.GONE);
        } else {
            String replaceAccount = "XXXXXXXX";
            String resultStr = SkinResources.getString("iot_The_verification_code_has_been_sent_to_your_mailbox_XXXXXXXX__Please_check_and_enter_the_verificatio");
            if (!StringUtils.isEmpty(resultStr)) {
                // Placeholder position in the untranslated template marks where the account starts.
                int start = resultStr.indexOf(replaceAccount);
                resultStr = resultStr.replace(replaceAccount, accountStr);
                hintText.setText(resultStr);

                SpannableString content = new SpannableString(resultStr);

                // As in the switch-account screen, onClick is empty and the span only colors and
                // underlines the account.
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
                content.setSpan(clickableSpan, start, start + accountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // This replaces the plain text set just above with the styled version.
                hintText.setText(content);
                hintText.setHighlightColor(Color.TRANSPARENT);

            }


            spamHintText.setVisibility(View.VISIBLE);
        }

        logoImage.setVisibility(View.GONE);
        // Sets the first enabled state and colors before the user types anything.
        updateNextButton();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_verification_default, null);

            initView();

            initListeners();

            initTheme();

            bindClickListeners(rootView);
        }
        return rootView;
    }


    private void updateNextButton() {
        // The text is trimmed, so spaces alone count as empty and leave the button disabled.
        if (StringUtils.isEmpty(codeInput.getText().toString().trim())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        int solidStart = ThemeColors.buttonGradientStart;
        int solidEnd = ThemeColors.buttonGradientEnd;
        if (!nextButton.isEnabled()) {
            // When disabled, only the gradient's start color becomes the disabled color. The end
            // color stays the theme's.
            solidStart = ThemeColors.disabledColor;
        }

        Drawable shapeDrawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_cancel_bg"), SkinResources.createColorStateList(solidStart, solidEnd));
        if (nextButton != null && shapeDrawable != null) {
            nextButton.setBackground(shapeDrawable);
        }

        // The divider image is tinted again on every call, so each text change repeats this work.
        Drawable drawable = SkinResources.tintDrawable("deviceaddflow_login_001", ThemeColors.textColorPrimary);
        if (drawable != null && lineImage != null) {
            lineImage.setImageDrawable(drawable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sendingDialog != null) {
            // Cancelling the timer and dismissing the dialog when the screen stops keeps the
            // progress dialog from outliving the visible fragment.
            sendingDialog.cancelTimer();
            sendingDialog.dismiss();
        }
    }

    private void applyTheme() {

        applyTheme(rootView);

        if (nextButton != null) {
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        if (codeInput != null) {
            codeInput.setTextColor(ThemeColors.textColorPrimary);
        }

    }

    private void resendVerifyCode() {
        sendingDialog.show();
        // Uses the email that the previous screen saved on the activity. A reply code other than
        // "0", an empty code or a null body only closes the dialog, with nothing shown to the
        // user.
        IOTAccountManager.Companion.getInstance().forgetPasswordAccount(((AccountLoginActivity) getActivity()).getEmail(), new DataService.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                sendingDialog.dismiss();
                if (data == null) {
                    return;
                }

                ResponseData  serverResponse = (ResponseData) data;
                AppLogger.error("IOT_SERVICE", " FragIOTVerification iotForgetPasswordAccount: " + serverResponse.body);
                NormalCallBack sysResponse = gson.fromJson(serverResponse.body , NormalCallBack.class);
                if (sysResponse == null || StringUtils.isEmpty(sysResponse.getCode())) {
                    // The response code is empty.
                    return;
                } else {
                    if (sysResponse.getCode().equals("0")) {
                        // 成功
                        mainHandler.post(() -> {
                        });

                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.error("IOT_SERVICE", " FragIOTVerification Getting result of sign-up is failed:" + e);
                sendingDialog.dismiss();
                // The expiry text set in initView is overwritten with "Failed". The dialog keeps
                // that text until confirmVerifyCode puts a server message into it.
                expiredDialog.setMessage(SkinResources.getString("Failed"), ThemeColors.disabledColor);
                showDialog(expiredDialog);
            }
        });
    }

    private void confirmVerifyCode() {
        sendingDialog.show();
        // Used only in sign-up mode, and sends the activity's email with the entered code.
        IOTAccountManager.Companion.getInstance().confirmVerifyCode(((AccountLoginActivity) getActivity()).getEmail(), verifyCode, new DataService.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                sendingDialog.dismiss();
                if (data == null) {
                    return;
                }

                ResponseData serverResponse = (ResponseData) data;
                AppLogger.info("IOT_SERVICE", " FragIOTVerification iotConfirmVerifyCode: " + serverResponse.body);
                NormalCallBack sysResponse = gson.fromJson(serverResponse.body, NormalCallBack.class);
                if (sysResponse == null || StringUtils.isEmpty(sysResponse.getCode())) {
                    // The response code is empty.
                    return;
                } else {
                    // On "0" the success step is posted to mainHandler and skipped if the fragment
                    // has lost its activity. Other codes show the server's own message in the
                    // message dialog straight from the callback.
                    if (sysResponse.getCode().equals("0")) {
                        // 成功
                        mainHandler.post(() -> {
                            if (getActivity() == null) return;
                            onSignUpSuccess();
                        });

                    } else {
                        // 失败
                        expiredDialog.setMessage(sysResponse.getMessage(), ThemeColors.disabledColor);
                        showDialog(expiredDialog);
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.error("IOT_SERVICE", " FragIOTVerification Getting result of sign-up verification is failed:" + e.getMessage());
                sendingDialog.dismiss();
                // A network failure only shows a toast. The message dialog is used for rejections
                // from the server.
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Failed"));
            }
        });
    }

    private void onSignUpSuccess() {
        // Shows the toast first, then moves to the sign-in page.
        WAApplication.appInstance.showToast(getActivity(), true, "Sign Up Successful");
        ((AccountLoginActivity) getActivity()).showPage("SIGN IN", true);
    }

    private void showDialog(LoadingDialog alertDialog) {
        // Lets a touch outside the dialog close it.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
