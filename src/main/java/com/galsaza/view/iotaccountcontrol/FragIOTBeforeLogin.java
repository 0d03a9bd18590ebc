/*
 * Page that offers to log in or to skip device binding, shown inside AccountLoginActivity.
 * onCreateView builds the page once: initViews finds the views and builds the hint dialog,
 * bindListeners wires the buttons and the dialog, applyTexts sets colors and labels, and
 * bindClickListeners wires the header. Tapping login opens the sign-in page when no access token
 * is stored, and the switch-account page otherwise. Tapping skip shows the hint dialog, and its
 * positive button ends the activity through onBackClick. When AppConfig.alexaPairingMode is set, a
 * block of sample text takes the place of the info image.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.ConfirmDialog3;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTBeforeLogin extends FragIOTAccountLoginBase {
    private View rootView = null;
    private TextView hintTitleText;
    private Button loginButton;
    private Button skipButton;
    TextView infoText;
    ImageView infoImage;
    private ConfirmDialog3 hintDialog;

    public FragIOTBeforeLogin() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept after the first inflate, so the setup below runs once; a later
        // onCreateView returns the same tree with its listeners and texts already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_before_login_default, null);
            initViews();
            bindListeners();
            applyTexts();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    public void initViews() {
        // The hint dialog is created once per view, with no title, in single-button mode, and with
        // its message and button labels taken from SkinResources.
        hintDialog = new ConfirmDialog3(getActivity());
        hintDialog.hideTitle();
        hintDialog.setSingleButtonMode();
        hintDialog.setButtonTexts("", SkinResources.getString("I know"));
        hintDialog.setMessage(SkinResources.getString("This feature is needed in the future and you can do the following:\nSelect the device in the device list, click on \"Gears\"->Binding device"));

        hintTitleText = rootView.findViewById(R.id.tv_hint_title);
        skipButton = rootView.findViewById(R.id.bt_iot_cancel);
        loginButton = rootView.findViewById(R.id.bt_iot_login);
        infoImage = rootView.findViewById(R.id.iv_info);
        infoText = rootView.findViewById(R.id.tv_info);
        setBackVisible(rootView, true);
        // The info image and the info text are exclusive: pairing mode shows the text and removes
        // the image from layout with GONE, and the other mode does the reverse; each view is
        // checked for null first.
        if (AppConfig.alexaPairingMode) {
            if (infoImage != null) {
                infoImage.setVisibility(View.GONE);
            }
            if (infoText != null) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(SkinResources.getString("Alexa, turn on/off bathroom light. \r\nAlexa, change bathroom light to  daylight. \r\nAlexa, turn on/off bathroom fan.\r\nAlexa, ask smart fan to run for 5 minutes on bathroom."));
            }
        } else {
            if (infoImage != null) {
                infoImage.setVisibility(View.VISIBLE);
            }
            if (infoText != null) {
                infoText.setVisibility(View.GONE);
            }
        }
    }

    public void bindListeners() {
        if (hintDialog != null) {
            // The negative button only closes the dialog; the positive one also calls onBackClick,
            // which here finishes the activity, so confirming the hint leaves the whole flow.
            hintDialog.setButtonListener(new ConfirmDialog3.DialogButtonListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    onBackClick();
                }
            });
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(v -> showHintDialog());
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(v -> {
                // A stored access token means an account is already logged in, so the page offered
                // is switching account rather than signing in; the cast needs the host activity to
                // be AccountLoginActivity.
                if (StringUtils.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {
                    ((AccountLoginActivity) getActivity()).showPage("SIGN IN", true);
                } else {
                    ((AccountLoginActivity) getActivity()).showPage("SWITCH ACCOUNT", true);
                }
            });
        }
    }

    public void applyTexts() {
        // The base theme runs first, so the header and background are in place before the colors
        // and texts for this page are applied.
        applyTheme(rootView);
        if (skipButton != null) {
            skipButton.setTextColor(ThemeColors.buttonTextColor);
            skipButton.setText(SkinResources.getString("iot_Skip"));
        }
        if (hintTitleText != null) {
            hintTitleText.setText(SkinResources.getString("iot_Please_bind_the_device__After_successful_login_you_can_use_the_voice_control_to_switch_light_and_the"));
            hintTitleText.setTextColor(ThemeColors.textColorPrimary);
        }
        if (infoText != null) {
            infoText.setTextColor(ThemeColors.textColorPrimary);
        }
        if (loginButton != null) {
            loginButton.setTextColor(ThemeColors.buttonTextColor);
            loginButton.setText(SkinResources.getString("iot_LOGIN"));
        }
        // The page title is the same login string as the button, upper-cased, for example a label
        // of Login becomes LOGIN.
        setTitle(rootView, SkinResources.getString("iot_LOGIN").toUpperCase());
        applyLoginButtonBackground();
    }

    /**
     * Tints the login shape with a color state list made from the gradient start and end colors;
     * if the skin yields no drawable, the button keeps its layout background.
     */
    private void applyLoginButtonBackground() {
        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;
        Drawable bg = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"), SkinResources.createColorStateList(startColor, endColor));
        if (loginButton != null && bg != null) {
            loginButton.setBackground(bg);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        getActivity().finish();
    }

    /**
     * hintDialog is created in initViews, and the skip button that calls this method is wired only
     * after that, in bindListeners.
     */
    private void showHintDialog() {
        hintDialog.show();
    }
}
