/*
 * Collects a new password and its confirmation during account sign-up, then submits them with the
 * account name and e-mail that the hosting AccountLoginActivity already holds. onCreateView
 * inflates the layout once and runs initViews, bindListeners, setupTheme and bindClickListeners in
 * that order, because the listeners and the theming use the views that initViews finds. The
 * sign-up button checks both fields locally, shows the loading dialog and calls IOTAccountManager.
 * signUpCallback then either copies the values into the activity and opens the "VERIFICATION"
 * page, or shows the server or error text in errorDialog. The accountId, accountToken and password
 * fields carry state from the click to the callback.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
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
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragIOTInputPassword extends FragIOTAccountLoginBase {

    /**
     * Kept across onCreateView calls, so the view is inflated and wired only on the first call and
     * later calls return the same view.
     */
    private View rootView;
    ImageView lineImage1, lineImage2;
    private EditText passwordInput, confirmInput;
    private ToggleButton showPasswordToggle, showConfirmToggle;
    private Button signUpButton;

    private TextView passwordHintView;

    private LoadingDialog loadingDialog;
    private LoadingDialog errorDialog;

    private Gson gson = new Gson();
    private Handler handler = new Handler();

    /**
     * accountId and accountToken are read from the activity in initViews, and password is
     * overwritten on each sign-up click. Because initViews runs only on the first inflate, later
     * changes to the activity's name or e-mail do not reach this fragment.
     */
    private String accountId = "";
    private String accountToken = "";
    private String password = "";

    /**
     * Every reply first dismisses loadingDialog. The body is then parsed into NormalCallBack, and
     * code "0" counts as success. A null reply, an unparsable body or a missing code ends the
     * callback silently.
     */
    private DataService.DataCallback signUpCallback = new DataService.DataCallback() {
        @Override
        public void onSuccess(Object data) {
            loadingDialog.dismiss();

            if (data == null) {
                return;
            }

            // The cast relies on the service delivering a ResponseData on success.
            ResponseData responseData = (ResponseData) data;
            AppLogger.info("IOT_SERVICE","FragIOTInputPassword iotSignUpAccount: " + responseData.body);
            NormalCallBack normalCallBack = gson.fromJson(responseData.body, NormalCallBack.class);

            if (normalCallBack == null || StringUtils.isEmpty(normalCallBack.getCode())) {
                return;
            }

            if (normalCallBack.getCode().equals("0")) {
                // The success work is posted through handler, so it runs after this callback
                // returns. getActivity is checked again there because the fragment may be detached
                // by then.
                handler.post(() -> {
                    if (getActivity() == null) return;
                    // Only non-empty values are copied, so an empty field leaves the activity's
                    // stored value unchanged.
                    if (!StringUtils.isEmpty(accountId)) {
                        ((AccountLoginActivity)getActivity()).setAccountName(accountId);
                    }
                    if (!StringUtils.isEmpty(password)) {
                        ((AccountLoginActivity)getActivity()).setPassword(password);
                    }
                    if (!StringUtils.isEmpty(accountToken)) {
                        ((AccountLoginActivity)getActivity()).setEmail(accountToken);
                    }
                    ((AccountLoginActivity)getActivity()).showPage("VERIFICATION", true);
                });
            } else {
                // Any non-"0" code shows the server's own message in the error dialog.
                errorDialog.setMessage(normalCallBack.getMessage(), ThemeColors.accentColor);
                showDelayedDialog(errorDialog);
            }
        }

        @Override
        public void onFailure(Exception error) {
            // The error dialog is shown even when error is null. In that case it keeps the last
            // message it was given, which is the one set in initViews until a failure replaces it.
            loadingDialog.dismiss();
            if (error != null) {
                AppLogger.error("IOT_SERVICE","FragIOTInputPassword Getting result of sign-up is failed:" + error);
                errorDialog.setMessage(error.getLocalizedMessage(), ThemeColors.accentColor);
            }
            showDelayedDialog(errorDialog);
        }
    };

    /**
     * Tints the shared login background shape with a colour state list built from the gradient
     * start and end colours, and tints the divider image with the primary text colour. Each
     * drawable is applied only when it is non-null, so a missing skin resource leaves the layout's
     * default look.
     */
    private void applyImageTheme() {
        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;
        Drawable gradientDrawable;
        Drawable shapeDrawable = SkinResources.getDrawable("shape_iot_login_bg");
        gradientDrawable = SkinResources.tintDrawable(shapeDrawable, SkinResources.createColorStateList(startColor, endColor));
        if (signUpButton != null && gradientDrawable != null) {
            signUpButton.setBackground(gradientDrawable);
        }
        Drawable lineDrawable = SkinResources.tintDrawable("deviceaddflow_login_001",ThemeColors.textColorPrimary);
        if (lineDrawable != null) {
            if (lineImage1 != null) {
                lineImage1.setImageDrawable(lineDrawable);
            }
            if (lineImage2 != null) {
                lineImage2.setImageDrawable(lineDrawable);
            }
        }
    }

    /**
     * Theming in the base class runs on rootView first, then colours are set per view. This must
     * follow initViews, because the fields are null before it runs.
     */
    private void applyTheme() {
        applyTheme(rootView);
        if (signUpButton != null) {
            signUpButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if (passwordInput != null) {
            passwordInput.setTextColor(ThemeColors.textColorPrimary);
        }
        if (confirmInput != null) {
            confirmInput.setTextColor(ThemeColors.textColorPrimary);
        }

        applyImageTheme();
    }

    /**
     * Hides the keyboard for both fields before leaving. It goes back one page through
     * FragmentNavigator when the activity has a previous page, and otherwise finishes the
     * activity.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();

        Activity parent = getActivity();
        if (parent == null) {
            return;
        }
        hideKeyboard(passwordInput);
        hideKeyboard(confirmInput);
        AccountLoginActivity activity = (AccountLoginActivity) parent;
        if (activity.hasPreviousPage()) {
            FragmentNavigator.goBack(activity);
        } else {
            activity.finish();
        }
    }

    public void bindListeners() {
        signUpButton.setOnClickListener(v -> {
            hideKeyboard(passwordInput);
            hideKeyboard(confirmInput);

            // Stored in the field so that signUpCallback can pass the same value to the activity.
            password = passwordInput.getText().toString();
            String confirmString = confirmInput.getText().toString();

            // Strength is checked before equality, so a weak entry reports a strength failure
            // rather than a mismatch. For example, "abc12345" and "abc12346" both pass strength,
            // then fail the equality check.
            if (!isValidPassword(password) || !isValidPassword(confirmString)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Password strength failure"));
                return;
            }

            if (!password.equals(confirmString)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Password doesn't match"));
                return;
            }
            // Shown before the request, and dismissed by signUpCallback on either outcome.
            loadingDialog.show();
            signUp(accountId, accountToken, password);
        });

        // A checked toggle masks the text and an unchecked one shows it plainly. Changing the
        // input type can move the cursor, so setSelection puts it back at the end.
        showPasswordToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            hideKeyboard(passwordInput);

            if (!b) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            passwordInput.setSelection(passwordInput.getText().toString().length());
        });
        // The listener is attached before setChecked(true), so a change to checked also applies
        // the masked input type.
        showPasswordToggle.setChecked(true);

        showConfirmToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            hideKeyboard(confirmInput);

            if (!b) {
                confirmInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                confirmInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            confirmInput.setSelection(confirmInput.getText().toString().length());
        });
        showConfirmToggle.setChecked(true);
    }

    public void setupTheme() {
        applyTheme();
    }

    public void initViews() {
        lineImage1 = rootView.findViewById(R.id.iv_line1);
        lineImage2 = rootView.findViewById(R.id.iv_line2);
        ImageView logoImage = rootView.findViewById(R.id.image_logo);
        passwordInput = rootView.findViewById(R.id.edit_password);
        confirmInput = rootView.findViewById(R.id.edit_confirm_password);
        showPasswordToggle = rootView.findViewById(R.id.hide_pwd);
        showConfirmToggle = rootView.findViewById(R.id.hide_confirm_pwd);
        signUpButton = rootView.findViewById(R.id.btn_sign_up);

        // loadingDialog is the progress dialog. errorDialog reuses LoadingDialog with its spinner
        // hidden, an icon, and a style that can be closed.
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        errorDialog = new LoadingDialog(getActivity(), false, R.style.CustomDialog_CanClose);
        errorDialog.setLoadingVisible(false);
        errorDialog.setIcon(R.drawable.deviceaddflow_login_004);
        errorDialog.setMessage("", ThemeColors.accentColor);

        setTitle(rootView, SkinResources.getString("iot_SIGN_UP_2_3"));
        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);

        // The casts require the host to be an AccountLoginActivity.
        accountId = ((AccountLoginActivity)getActivity()).getAccountName();
        accountToken = ((AccountLoginActivity)getActivity()).getEmail();

        passwordHintView = (TextView) rootView.findViewById(R.id.txt_password_hint);
        passwordHintView.setTextColor(ThemeColors.hintColor);
        String htmlFormatString = ColorUtils.getHintHtml();
        // The hint is built from HTML whose images are tinted dark gray, and the localized
        // condition text is appended after it.
        Html.ImageGetter imageGetter = ColorUtils.getImageGetter(WAApplication.appInstance.getApplicationContext(), getResources().getColor(R.color.dark_gray));
        passwordHintView.setText(Html.fromHtml(htmlFormatString, imageGetter, null));

        String desc = SkinResources.getString("iot_______Your_password_needs_to_meet_the_following_conditions__nAt_least_one_number_or_one_symbol_is_in");
        // \h matches horizontal whitespace, so this trims it at both ends only. For example, "
        // abc \t" becomes "abc", and inner spaces and line breaks are kept.
        desc = desc.replaceAll("(^\\h*)|(\\h*$)","");
        passwordHintView.append(desc);

        // Only the toggle is hidden; the confirm field still starts masked because
        // setChecked(true) ran in bindListeners.
        showConfirmToggle.setVisibility(View.GONE);

        signUpButton.setText(SkinResources.getString("iot_Submit"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent; the view is attached when it is returned.
            rootView = inflater.inflate(R.layout.frag_iot_input_password_default, null);
            initViews();
            bindListeners();
            setupTheme();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    // At least 8 characters, containing a letter and a digit
    private boolean isValidPassword(String password) {
        // Null or empty input fails first, then anything shorter than 8 characters. The rest must
        // contain at least one ASCII letter and one digit; symbols are allowed but not needed. For
        // example, "password1" passes, "12345678" fails (no letter) and "ab1" fails (too short).
        if(TextUtils.isEmpty(password)) return false;
        if (password.length() < 8) {
            return false;
        }else if(password.matches(".*[a-zA-Z].*") && password.matches(".*[0-9].*")){
            return true;
        }
        return false;
    }

    /**
     * Posts the show through handler so it runs after the network callback returns, and lets a
     * touch outside the dialog close it.
     */
    private void showDelayedDialog(LoadingDialog dialog) {
        handler.post(() -> {
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        });
    }

    /**
     * The manager takes the arguments in the order username, password, token, which differs from
     * this method's own parameter order.
     */
    private void signUp(String username, String token, String password) {
        IOTAccountManager.Companion.getInstance().signUp(username, password, token, signUpCallback);
    }
}
