/*
 * A step of the device-add flow in which the user enters the Wi-Fi password for the network held
 * in LinkDeviceAddActivity.selectedAp. onCreateView inflates the layout once and then calls
 * initViews, bindListeners and setupStyles in that order, because the later two use the views
 * found by initViews. initViews also creates the PasswordStore and fills the field with any saved
 * password. Continue first checks that the phone is still on the device's own access point
 * (deviceApSsid). It then saves the password, and connectToDevice checks its length before passing
 * the device name and password to the activity and showing the connecting step. State is shared
 * through static fields of LinkDeviceAddActivity and through WAApplication.appInstance.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.storage.password.PasswordStore;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

/**
 * Uses FragDirectLinkBase helpers (applyCommonStyle, setPrevVisible, setNextVisible, setTitle,
 * setupStepListeners), each applied to rootView.
 */
public class FragDirectEZ3IntentWiFiPassword extends FragDirectLinkBase {
    /**
     * Kept across onCreateView calls so the layout is inflated only once, while the views are
     * looked up again on each call.
     */
    View rootView;

    View divider1;
    View divider2;
    TextView label;
    TextView wifiNameText;
    Button chooseWifiButton;
    EditText passwordEdit;
    ToggleButton passwordToggle;
    Button continueButton;

    /**
     * Holds the text read in connectToDevice, which is the value handed to the activity as
     * wifiPassword.
     */
    String password = "";
    /**
     * Created in initViews; loadSavedPassword, submitPassword and connectToDevice all need
     * initViews to have run first.
     */
    private PasswordStore wifiConfigurator;

    /**
     * Does nothing when no access point has been chosen yet.
     */
    private void loadSavedPassword() {
        ApInfo apInfo = LinkDeviceAddActivity.selectedAp;
        if (apInfo == null) return;

        // An open network ("NONE") gets an empty field; otherwise the stored password is looked up
        // by decoded SSID, and a missing entry (null) also shows as empty.
        if ("NONE".equals(apInfo.auth)) {
            SkinTextHelper.setText(passwordEdit, "", 0);
        } else {
            String ssid = SsidUtils.decode(apInfo.ssid);
            String pwd = wifiConfigurator.getPassword(ssid);
            String show = pwd != null ? pwd : "";
            SkinTextHelper.setText(passwordEdit, show, 0);
        }
    }

    private void submitPassword() {
        // Compares the phone's current SSID, normalized, with the device's access point; on a
        // mismatch the toast reads "reconnect <deviceApSsid> to continue…" and nothing is saved.
        String currentSSID = WAApplication.normalizeSsid(NetworkUtils2.getWifiInfo().getSSID());
        if (!LinkDeviceAddActivity.deviceApSsid.equals(currentSSID)) {
            String subHint0 = SkinResources.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " ";
            String prefix = subHint0;
            subHint0 = prefix + SkinResources.getString("adddevice_to_continue_configure_process");
            WAApplication.appInstance.showToast((Activity) this.getActivity(), true, subHint0);
        } else {
            if (LinkDeviceAddActivity.selectedAp != null) {
                String password1 = "";
                Editable pwdEdtText = this.passwordEdit.getText();
                if (pwdEdtText != null) {
                    password1 = pwdEdtText.toString();
                }

                if (LinkDeviceAddActivity.selectedAp != null) {
                    // The save comes before the length check in connectToDevice, so a password
                    // that the check rejects is still written here.
                    wifiConfigurator.savePassword(LinkDeviceAddActivity.selectedAp.ssid, password1);
                }

                this.connectToDevice(LinkDeviceAddActivity.selectedAp, this.getActivity());
            }

        }
    }
    /**
     * Tints btn_background with a color state list built from the gradient start and end colors;
     * if that list is null, the wrapped drawable is used untinted.
     */
    private void applyContinueButtonStyle() {
        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable originalDrawable = getResources().getDrawable(R.drawable.btn_background);
        Drawable bgDrawable = SkinResources.wrapDrawable(originalDrawable);
        if (csl != null) {
            bgDrawable = SkinResources.tintDrawable(bgDrawable, csl);
        }
        if (bgDrawable != null && continueButton != null) {
            // Bounds come from the untinted drawable's minimum size.
            bgDrawable.setBounds(0, 0, originalDrawable.getMinimumWidth(), originalDrawable.getMinimumHeight());
            continueButton.setBackground(bgDrawable);
            continueButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * The same hintColor is used for both states, so the icon's tint does not change when it is
     * toggled.
     */
    private void applyToggleStyle() {
        Drawable iconDrawable = SkinResources.wrapDrawable(SkinResources.getDrawable(
                WAApplication.appInstance, 0, "select_icon_pwd_shower_ggmm"));
        Drawable bGDrawable = SkinResources.tintDrawable(
                iconDrawable,
                SkinResources.createColorStateList(ThemeColors.hintColor, ThemeColors.hintColor));
        if (passwordToggle != null && bGDrawable != null) {
            passwordToggle.setBackground(bGDrawable);
        }
    }

    /**
     * Each view is null-checked, so a layout lacking one of them is only left unstyled.
     */
    private void applyThemeColors() {
        if (passwordEdit != null) {
            passwordEdit.setTextColor(ThemeColors.textColorPrimary);
            passwordEdit.setHintTextColor(ThemeColors.hintColor);
        }
        if (chooseWifiButton != null) {
            chooseWifiButton.setTextColor(ThemeColors.accentColor);
        }
        if (divider1 != null) {
            divider1.setBackgroundColor(ThemeColors.accentColor);
        }
        if (divider2 != null) {
            divider2.setBackgroundColor(ThemeColors.accentColor);
        }
        applyToggleStyle();
        applyContinueButtonStyle();
    }


    /**
     * continueButton and chooseWifiButton are used without null checks, so this must run after
     * initViews has found them.
     */
    public void bindListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        chooseWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached; the cast assumes the host is
                // LinkDeviceAddActivity.
                if (FragDirectEZ3IntentWiFiPassword.this.getActivity() == null) {
                    return;
                }
                ((LinkDeviceAddActivity) FragDirectEZ3IntentWiFiPassword.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
            }
        });

        if (passwordToggle != null) {
            passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Hides the keyboard before the input type changes under it.
                    hideKeyboard();

                    if (isChecked) {
                        // Checked shows the characters and unchecked masks them; each variation is
                        // combined with TYPE_CLASS_TEXT, the class it belongs to.
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }

                    passwordEdit.requestFocus();
                    // Puts the cursor at the end after the type change; for example, with 8
                    // characters the selection becomes 8.
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            });
        }
    }

    protected void hideKeyboard() {
        // Needs a non-null activity, so it is only valid while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setupStyles() {
        // The shared base styling goes first so the theme colors below override it.
        applyCommonStyle(rootView);
        applyThemeColors();
    }

    public void initViews() {
        divider1  = rootView.findViewById(R.id.vline1);
        divider2  = rootView.findViewById(R.id.vline2);

        label         = (TextView) rootView.findViewById(R.id.tv_label1);
        wifiNameText  = (TextView) rootView.findViewById(R.id.tv_wifi_name);
        chooseWifiButton  = (Button) rootView.findViewById(R.id.btn_choose_wifi);
        passwordEdit      = (EditText) rootView.findViewById(R.id.edit_password);
        passwordToggle    = (ToggleButton) rootView.findViewById(R.id.toggle_btn_password);
        RelativeLayout nameLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_name_layout);
        RelativeLayout passwordLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_pwd_layout);
        continueButton    = (Button) rootView.findViewById((R.id.btn_continue));

        // Navigation is left to the Continue and "Use Another Network" buttons, so the base
        // prev/next controls are hidden.
        setPrevVisible(rootView, false);
        setNextVisible(rootView,  false);
        setTitle(rootView, SkinResources.getString("adddevice_Speaker_network").toUpperCase());

        continueButton.setText(SkinResources.getString("adddevice_Continue"));
        passwordEdit.setHint(SkinResources.getString("adddevice_Please_enter_Wi_Fi_password"));
        label.setText(SkinResources.getString("adddevice_Please_enter_a_password_for_this_network"));
        chooseWifiButton.setText(SkinResources.getString("adddevice_Use_Another_Network"));

        // Shows the decoded SSID, or an empty label when nothing is selected.
        String ssid = "";
        if (LinkDeviceAddActivity.selectedAp != null) {
            ssid = SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid);
        }
        wifiNameText.setText(ssid);
        // The store must exist before loadSavedPassword reads from it.
        wifiConfigurator = new PasswordStore(getActivity());
        loadSavedPassword();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent, so any layout params from the root XML element are not
            // applied here.
            rootView = inflater.inflate(
                    R.layout.frag_directez3_intent_wifi_password, null);

        }
        // Order matters: bindListeners and setupStyles use fields set by initViews.
        initViews();
        bindListeners();
        setupStyles();
        setupStepListeners(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Secured networks need a password of at least 5 characters before connecting
    private void connectToDevice(ApInfo apInfo, Activity mContext) {
        // Anything other than "NONE" counts as secured; auth must be non-null.
        boolean infoHasSecurity = !apInfo.auth.equals("NONE");
        String mDeviceUUID = WAApplication.appInstance.linkedDevice.uuid;
        if (infoHasSecurity) {
            String ssid = SsidUtils.decode(apInfo.ssid);
            wifiConfigurator.getPassword(ssid);
            Editable editable = this.passwordEdit.getText();
            if (editable != null) {
                this.password = editable.toString();
                // Traced: "" takes the first branch and "abcd" (length 4) the second, both showing
                // the 5-character message, while "abcde" passes and is saved.
                if (this.password == null || this.password.length() <= 0) {
                    WAApplication.appInstance.showToast(mContext, true, SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                } else if (this.password.length() < 5) {
                    WAApplication.appInstance.showToast(mContext, true, SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                } else {
                    wifiConfigurator.savePassword(ssid, password);
                    // The device name prefers the connected device's Name and falls back to
                    // linkedDevice.Name. The open-network branch below repeats the same choice.
                    if (WAApplication.appInstance.currentDevice != null) {
                        ((LinkDeviceAddActivity) this.getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
                    } else {
                        ((LinkDeviceAddActivity) this.getActivity()).deviceName = WAApplication.appInstance.linkedDevice.Name;
                    }

                    ((LinkDeviceAddActivity) this.getActivity()).wifiPassword = this.password;
                    ((LinkDeviceAddActivity) this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
                }
            }
        } else {
            // An open network skips the password checks and moves straight to the connecting step.
            if (WAApplication.appInstance.currentDevice != null) {
                ((LinkDeviceAddActivity) this.getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
            } else {
                ((LinkDeviceAddActivity) this.getActivity()).deviceName = WAApplication.appInstance.linkedDevice.Name;
            }
            ((LinkDeviceAddActivity) this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CONNECTING);
        }

    }

}
