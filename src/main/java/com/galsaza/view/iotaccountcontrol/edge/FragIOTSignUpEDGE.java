/*
 * Collects a username and e-mail for a new IoT account, looks the username up through
 * IOTAccountManager, and uses the reply to pick the next page of the login flow. The view is
 * inflated once and kept in rootView, so initViews, bindClickListener and initTheme run only on
 * the first onCreateView. A sign-up tap checks the input, shows the loading dialog and starts the
 * lookup. lookUpCallback then closes the dialog, parses the JSON reply and stores the name and
 * e-mail on the host activity. Based on the reply it opens the verification page or the password
 * page, or shows a toast. Several steps cast the host to AccountLoginActivity, so it must be one.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.ConfirmUserInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragIOTSignUpEDGE extends FragIOTAccountLoginBase {
    /**
     * Cached view returned again on later onCreateView calls, so widgets and listeners are bound
     * only once.
     */
    private View rootView = null;
    private LoadingDialog loadingDialog;

    ImageView logoImage;
    private EditText emailInput;
    private Button signUpButton;
    RelativeLayout usernameLayout;
    private EditText usernameInput;

    /**
     * Set by the sign-up tap and read later by lookUpCallback and resendCode, so they always hold
     * the last submitted values.
     */
    private String username;
    private String email;

    private Handler handler = new Handler();
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent, so layout params from the container are not applied to the
            // root view.
            rootView = inflater.inflate(R.layout.frag_account_sign_up, null);
            initViews();
            bindClickListener();
            initTheme();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // A detached fragment has no activity; return before the cast below would fail.
        if (getActivity() == null)
            return;
        hideKeyboard(emailInput);
        hideKeyboard(usernameInput);
        AccountLoginActivity activity = (AccountLoginActivity) getActivity();
        boolean isRootPage = !activity.hasPreviousPage();
        // On a root page the whole activity closes. Otherwise this pops the fragment stack.
        if (isRootPage) {
            activity.finish();
        } else {
            FragmentNavigator.goBack(activity);
        }
    }

    public void initViews() {
        usernameLayout = rootView.findViewById(R.id.username_layout);
        logoImage = rootView.findViewById(R.id.image_logo);
        emailInput = rootView.findViewById(R.id.edit_email);
        usernameInput = rootView.findViewById(R.id.edit_username);
        signUpButton = rootView.findViewById(R.id.btn_sign_up);
        TextView txtWarning = rootView.findViewById(R.id.txt_warning);
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        setTitle(rootView, SkinResources.getString("SIGN UP").toUpperCase());
        setMoreVisible(rootView, false);
        // INVISIBLE keeps the logo's space in the layout, unlike GONE.
        logoImage.setVisibility(View.INVISIBLE);
        usernameLayout.setVisibility(View.VISIBLE);
    }

    public void bindClickListener() {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(emailInput);
                hideKeyboard(usernameInput);
                // Only the e-mail is trimmed; the username is sent as typed, including any
                // surrounding spaces.
                email = emailInput.getText().toString().trim();
                username = usernameInput.getText().toString();
                // The username is checked first, so with both fields empty only the username toast
                // appears.
                if (StringUtils.isEmpty(username)) {
                    WAApplication.appInstance.showToast(getActivity(), true,  SkinResources.getString("Please enter username"));
                } else if (StringUtils.isEmpty(email) || !StringUtils.isValidEmail(email)) {
                    WAApplication.appInstance.showToast(getActivity(), true,  SkinResources.getString("Please enter E-mail"));
                } else {
                    // The dialog opened here is dismissed in both lookUpCallback branches.
                    loadingDialog.show();
                    lookUpMemberByUsername();
                }
            }
        });
    }

    public void initTheme() {
        applyStyles();
    }

    private void applyStyles() {
        applyTheme(rootView);
        signUpButton.setTextColor(ThemeColors.buttonTextColor);
        applyButtonBackground();
    }

    private void applyButtonBackground() {
        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;
        Drawable drawable = SkinResources.getDrawable("shape_iot_login_bg");
        // The skin's shape drawable is tinted with a color state list built from the two theme
        // gradient colors. If the tint yields null, the button keeps its layout background.
        Drawable gradientDrawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(
                startColor, endColor));
        if (signUpButton != null && gradientDrawable != null) {
            signUpButton.setBackground(gradientDrawable);
        }
    }

    private void lookUpMemberByUsername() {
        IOTAccountManager.Companion.getInstance().lookUpMember(username, lookUpCallback);
    }

    /**
     * Handles the lookup reply. It is built once per fragment instance and reads username and
     * email at the time the reply arrives.
     */
    DataService.DataCallback lookUpCallback = new DataService.DataCallback() {
        @Override
        public void onSuccess(Object body) {
            // Dismissed before the early returns, so the dialog never stays open on a null body or
            // a detached fragment.
            loadingDialog.dismiss();
            if (body == null || getActivity() == null)
                return;
            ResponseData data = (ResponseData) body;
            AppLogger.info("IOT_SERVICE", " FragIOTSignUpEDGE iotLookUpMemberWithUsername success: " + data.body);

            ConfirmUserInfo userInfo = gson.fromJson(data.body, ConfirmUserInfo.class);
            // A reply without a code ends here silently, with no toast and no page change.
            if (userInfo == null || StringUtils.isEmpty(userInfo.getCode())) {
                return;
            }
            ((AccountLoginActivity) getActivity()).setAccountName(username);
            ((AccountLoginActivity) getActivity()).setEmail(email);
            // Code "0" leads to a check of the user status. "unconfirmed" in any case triggers a
            // resent code and the verification page. "confirmed" only shows a toast, and other
            // statuses do nothing. Any non-"0" code opens the password page.
            if (userInfo.getCode().equals("0")) {
                if (userInfo.getResult().getUserStatus().toUpperCase().equals("UNCONFIRMED")) {
                    resendCode();
                    ((AccountLoginActivity) getActivity()).showPage("VERIFICATION", true);
                } else if (userInfo.getResult().getUserStatus().toUpperCase().equals("CONFIRMED")) {
                    WAApplication.appInstance.showToast(
                            getActivity(),
                            true,
                            SkinResources.getString("User already exists. Please sign in.")
                    );
                }
            } else {
                ((AccountLoginActivity) getActivity()).showPage("INPUT PASSWORD", true);
            }
        }

        @Override
        public void onFailure(Exception error) {
            // Failure only logs and closes the dialog; the user stays on this page with no
            // message.
            AppLogger.info("IOT_SERVICE", " FragIOTSignUpEDGE iotLookUpMemberWithUsername failed: " + error.getLocalizedMessage());
            loadingDialog.dismiss();
        }
    };

    private void resendCode() {
        // Passed a null callback, so the outcome of the resend is not observed here.
        IOTAccountManager.Companion.getInstance().resendVerificationCode(username, null);
    }
}
