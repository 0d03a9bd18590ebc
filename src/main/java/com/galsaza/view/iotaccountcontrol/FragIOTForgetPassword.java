/*
 * Collects an account name, which is an email or a username depending on
 * AppConfig.useUsernameLogin, and requests a password reset for it through IOTAccountManager. The
 * Next button stays disabled, and is tinted with the disabled color, while the trimmed input is
 * empty; a text watcher re-checks this on every change. On Next, the value is stored in email and
 * accountId and handed to AccountLoginActivity, a LoadingDialog is shown, and requestPasswordReset
 * sends accountId. A response code of "0" moves on to FragIOTVerification in login mode, and any
 * other code is shown as a toast. A missing or empty code ends silently after the dialog closes.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.ColorStateList;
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
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTForgetPassword extends FragIOTAccountLoginBase {
    /**
     * Created in initViews and configured there with setTimeout(30000, 1000). It is shown on Next
     * and dismissed at the start of both callbacks.
     */
    LoadingDialog loadingDialog;
    private View rootView = null;
    private EditText nameEdit;
    ImageView lineImage;
    ImageView logoImage;
    Gson gson = new Gson();
    private Button nextButton;
    private Handler handler = new Handler();
    String email = "";
    /**
     * Set to the same value as email just before requestPasswordReset, which reads this field
     * instead of taking an argument.
     */
    String accountId ="";
    private TextView emailLabel;


 /**
  * Sends accountId to the manager's reset call. The callback then either moves on to verification
  * or shows the server's message.
  */
 final void requestPasswordReset() {
  IOTAccountManager.Companion.getInstance().forgetPasswordAccount( accountId,new DataService.DataCallback() {
   @Override
   public void onSuccess(Object object) {
    // Dismissed before any check, so the dialog closes even when the object is null or has no
    // code.
    loadingDialog.dismiss();

    if (object == null)
     return;

    ResponseData responseData = (ResponseData) object;
    AppLogger.info("IOT_SERVICE" , " FragIOTForgetPassword iotForgetPasswordAccount: " + responseData.body);
    NormalCallBack preSignUpAccountResult = gson.fromJson(responseData.body,
     NormalCallBack.class);

    // A null parse result or an empty code ends here, with no message to the user.
    if (preSignUpAccountResult == null || StringUtils.isEmpty(preSignUpAccountResult.getCode())) {
     return;
    }

    if (preSignUpAccountResult.getCode().equals("0")) {
     // Navigation is posted and rechecks getActivity(), because the fragment may have been
     // detached by the time the response arrives.
     handler.post(() -> {
      if (getActivity() == null)
       return;
      FragIOTVerification fragIOTVerification = new FragIOTVerification();
      fragIOTVerification.setLoginMode(true);
      ((AccountLoginActivity) getActivity()).showFragment(fragIOTVerification, true);
     });
    } else {
     // Shows the server-provided message as it is.
     WAApplication.appInstance.showToast(getActivity(), true, preSignUpAccountResult.getMessage());
    }

   }

   @Override
   public void onFailure(Exception e) {
    loadingDialog.dismiss();
    // A null exception closes the dialog without logging or a toast.
    if (e != null) {
     AppLogger.error("IOT_SERVICE" , " FragIOTForgetPassword Getting result of sign-up is failed:" + e.getLocalizedMessage());
     WAApplication.appInstance.showToast(getActivity(), true,  e.getMessage());
    }
   }
  });
 }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        WAApplication.appInstance.getResources();
        // Inflates and wires the view once per instance; when the view is recreated, the cached
        // tree with its listeners and theme is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_forgot_password_defualt, null);
            // initViews must come first, because bindListeners uses nameEdit and nextButton, and
            // applyTheme ends in updateNextButton, which sets the initial enabled state.
            initViews();
            bindListeners();
            applyTheme();
            bindClickListeners(rootView);

        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void initViews() {
        lineImage = rootView.findViewById(R.id.iv_line1);
        logoImage = rootView.findViewById(R.id.image_logo);
        nameEdit = rootView.findViewById(R.id.edit_name);
        nextButton = rootView.findViewById(R.id.btn_next);
        // The dialog takes the activity as its context, so this must run while the fragment is
        // attached.
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        emailLabel = rootView.findViewById(R.id.txt_email_label);
        loadingDialog.setTimeout(30000, 1000);

        setMoreVisible(rootView, false);
        setTitle(rootView, SkinResources.getString("iot_LOGIN"));
        logoImage.setVisibility(View.GONE);
        // The hint follows AppConfig.useUsernameLogin, while the label below always asks for an
        // email address.
        nameEdit.setHint(SkinResources.getString(AppConfig.useUsernameLogin ? "Username": "Email address"));
        emailLabel.setText(SkinResources.getString("iot_Enter_the_email_address_you_used_to_create_your_account_to_retrieve_your_password_"));
        nextButton.setText(SkinResources.getString("iot_Next"));
    }


    /**
     * Only onTextChanged acts. Each keystroke re-runs updateNextButton, which reloads and re-tints
     * the button background.
     */
    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateNextButton();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public void bindListeners() {
        nameEdit.addTextChangedListener(inputWatcher);

        nextButton.setOnClickListener((view) -> {
            hideKeyboard(nameEdit);

            // updateNextButton trims, so a whitespace-only field already disables the button. The
            // input is trimmed here too, so email carries no surrounding spaces.
            String emailAddress = nameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(emailAddress))
                return;
            // Shown before the request starts, and dismissed in both callbacks.
            loadingDialog.show();
            email = emailAddress;
            ((AccountLoginActivity) getActivity()).setAccountName(email);
            // accountId must be set before requestPasswordReset runs, because that method reads
            // the field.
            accountId = email;
            requestPasswordReset();

        });
    }
 /**
  * The button is enabled exactly when the trimmed text is non-empty; for example, "  " trims to ""
  * and disables it. When the button is disabled, the first color of the tint list becomes
  * disabledColor, while the second stays buttonGradientEnd.
  */
 private void updateNextButton() {
  String emailAddress = nameEdit.getText().toString().trim();
  if (StringUtils.isEmpty(emailAddress)) {
   this.nextButton.setEnabled(false);
  } else {
   this.nextButton.setEnabled(true);
  }

  int pressedColor = ThemeColors.buttonGradientStart;
  int normalColor =  ThemeColors.buttonGradientEnd;
  if (!this.nextButton.isEnabled()) {
   pressedColor = ThemeColors.disabledColor;
  }
  Drawable mDrawable = SkinResources.getDrawable("shape_iot_login_bg");
  ColorStateList regButtonTextColorList  = SkinResources.createColorStateList(pressedColor, normalColor);
  Drawable mNewDrawable = SkinResources.tintDrawable(mDrawable, regButtonTextColorList);

  if (nextButton != null && mNewDrawable !=null) {
   nextButton.setBackground(mNewDrawable);
  }

  // Every call also re-tints the divider line image with textColorPrimary.
  Drawable mLineDrawable = SkinResources
   .tintDrawable("deviceaddflow_login_001",ThemeColors.textColorPrimary);
  if(lineImage!=null && mLineDrawable!=null){
   lineImage.setImageDrawable(mLineDrawable);
  }
 }

    private void applyThemeColors() {
        // Base skinning of the root runs before the explicit colors below are set.
        applyTheme(rootView);
        if (emailLabel != null) {
            emailLabel.setTextColor(ThemeColors.textColorPrimary);
        }
        if(nextButton!=null){
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if(nameEdit!=null){
            nameEdit.setTextColor(ThemeColors.textColorPrimary);
        }
        // Ends with updateNextButton, so the initial enabled state and background match the
        // field's current text.
        updateNextButton();

    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        // Hides the keyboard before the pop, so it does not stay open over the previous screen.
        hideKeyboard(nameEdit);
        if (getActivity() != null) {
             getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    public void applyTheme() {
        applyThemeColors();
    }

}
