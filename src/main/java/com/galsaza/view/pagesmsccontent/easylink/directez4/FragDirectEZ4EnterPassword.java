/*
 * Runs the password step of the direct setup flow. initViews shows the decoded SSID of the
 * selected access point and pre-fills the field from PasswordStore, keyed by that SSID. Continue
 * first requires the phone to still be on the device's own access point. saveAndConnect then
 * requires at least 5 characters for encrypted networks, stores the password, and copies the
 * device name and password into LinkDeviceAddActivity. It then moves to the connecting step. Open
 * networks, with encry "NONE", skip the password, the Change Wi-Fi link returns to the access
 * point list, and the toggle switches the field between hidden and visible text.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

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
import com.galsaza.utils.ResourceStrings;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

public class FragDirectEZ4EnterPassword extends FragDirectLinkBase {
  /**
   * Reused across onCreateView calls, but initViews and the listeners run every time, so the texts
   * and saved password are filled again on each view creation.
   */
  View rootView;
  TextView wifiNameText, changeWifiText;
  TextView wifiLabel, passwordLabel, hintLabel;
  EditText passwordEdit;
  Button continueButton;
  /**
   * Holds the last text read from the field in saveAndConnect.
   */
  String password = "";
  /**
   * Created in initViews from the host activity before fillSavedPassword reads from it.
   */
  private PasswordStore passwordStore;
  ToggleButton passwordToggle;
  View divider1, divider2;

  public void initViews() {
    divider1 = rootView.findViewById(R.id.vline1);
    divider2 = rootView.findViewById(R.id.vline2);

    wifiLabel = (TextView) rootView.findViewById(R.id.wifi_label);
    passwordLabel = (TextView) rootView.findViewById(R.id.password_label);
    hintLabel = (TextView) rootView.findViewById(R.id.tv_label1);
    wifiNameText = (TextView) rootView.findViewById(R.id.tv_wifi_name);
    changeWifiText = (TextView) rootView.findViewById(R.id.tv_change_wifi);

    passwordEdit = (EditText) rootView.findViewById(R.id.edit_password);
    passwordToggle = (ToggleButton) rootView.findViewById(R.id.toggle_btn_password);

    RelativeLayout wifi_name_layout = (RelativeLayout) rootView.findViewById(R.id.wifi_name_layout);
    RelativeLayout wifi_pwd_layout = (RelativeLayout) rootView.findViewById(R.id.wifi_pwd_layout);

    continueButton = (Button) rootView.findViewById(R.id.btn_continue);
    setNextVisible(rootView, false);
    setPrevVisible(rootView, false);
    setTitle(rootView, ResourceStrings.getString("adddevice_Speaker_network"));
    if (wifiLabel != null) {
      wifiLabel.setText(SkinResources.getString("newadddevice_Wi_Fi_name_"));
    }
    if (passwordLabel != null) {
      passwordLabel.setText(SkinResources.getString("newadddevice_Enter_password_"));
    }
    continueButton.setText(SkinResources.getString("adddevice_Continue"));
    passwordEdit.setHint(SkinResources.getString("adddevice_Please_enter_Wi_Fi_password"));
    hintLabel.setText(SkinResources.getString("adddevice_Please_enter_a_password_for_this_network"));
    changeWifiText.setText(" | " + SkinResources.getString("newadddevice_Change_Wi_Fi"));

    String wifiName = "";
    if (LinkDeviceAddActivity.selectedAp != null) {
      wifiName = SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid);
    }
    wifiNameText.setText(wifiName);
    passwordStore = new PasswordStore(getActivity());
    fillSavedPassword();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.frag_directez4_enter_wifi_password, null);
    }
    initViews();
    setupListeners();
    refreshStyles();
    setupStepListeners(rootView);
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void saveAndConnect(ApInfo apInfo, Activity parent) {
    // Any encryption value other than "NONE" requires a password.
    boolean needPassword = !"NONE".equals(apInfo.encry);
    String uuid = WAApplication.appInstance.currentDevice != null ? WAApplication.appInstance.currentDevice.uuid : null;
    if (needPassword) {
      String ssid = SsidUtils.decode(apInfo.ssid);
      String pwd = passwordStore.getPassword(ssid);
      Editable editable = passwordEdit.getText();
      // With a null Editable the call does nothing: no toast and no step change.
      if (editable != null) {
        password = editable.toString();
        // Example: "abcd" (4 characters) shows the length toast and stays; "abcde" is saved under
        // the decoded SSID, and the flow moves on.
        if (password != null && password.length() > 0 && password.length() >= 5) {
          passwordStore.savePassword(ssid, password);
          // The device name carried to later pages is currentDevice's, else linkedDevice's.
          if (WAApplication.appInstance.currentDevice != null) {
            ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
          } else if (WAApplication.appInstance.linkedDevice != null) {
            ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.linkedDevice.Name;
          }
          ((LinkDeviceAddActivity) getActivity()).wifiPassword = password;
          ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECTEZ4_CONNECTING);
        } else {
          WAApplication.appInstance.showToast(parent, true, SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
        }
      }
    } else {
      // Open network: only the device name is copied, and the activity's wifiPassword is left as
      // it was.
      if (WAApplication.appInstance.currentDevice != null) {
        ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
      } else if (WAApplication.appInstance.linkedDevice != null) {
        ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.linkedDevice.Name;
      }
      ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECTEZ4_CONNECTING);
    }
  }

  public void setupListeners() {
    // All submission checks happen in submitWifi.
    continueButton.setOnClickListener((v) -> {
      submitWifi();

    });
    // Returns to the access point list step; ignored while detached.
    changeWifiText.setOnClickListener((v) -> {
      if (getActivity() == null)
        return;
      ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECTEZ4_CHOOSE_APLIST);
    });

    if (passwordToggle != null)
      passwordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
        hideKeyboard();
        if (isChecked) {
          passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
          passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEdit.requestFocus();
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
      });
  }

  protected void hideKeyboard() {
    // Hides the soft keyboard from the password field's window when the input method is active.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null & imm.isActive()) {
      imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  public void refreshStyles() {
    // The shared style is applied first, and then the theme colours set below.
    applyCommonStyle(rootView);
    applyColors();
  }

  private void applyColors() {
    if(passwordEdit != null) {
      passwordEdit.setTextColor(ThemeColors.textColorPrimary);
      passwordEdit.setHintTextColor(ThemeColors.hintColor);
    }
    if(changeWifiText != null)
      changeWifiText.setTextColor(ThemeColors.linkColor);

    if(hintLabel != null)
      hintLabel.setTextColor(ThemeColors.textColorPrimary);
    wifiNameText.setTextColor(ThemeColors.textColorPrimary);
    if(wifiLabel != null)
      wifiLabel.setTextColor(ThemeColors.textColorPrimary);
    if(passwordLabel != null)
      passwordLabel.setTextColor(ThemeColors.textColorPrimary);

    if(divider1 != null) {
      divider1.setBackgroundColor(ThemeColors.dividerColor);
    }
    if(divider2 != null) {
      divider2.setBackgroundColor(ThemeColors.dividerColor);
    }

    applyToggleStyle();
    applyButtonStyle();
  }

  private void applyToggleStyle() {
    Drawable icon = SkinResources.getDrawable(WAApplication.appInstance, 0, "select_icon_pwd_shower_ggmm");
    icon = SkinResources.wrapDrawable(icon);
    // Both colours in the state list are hintColor, so the eye icon looks the same checked or not.
    icon = SkinResources.tintDrawable(icon, SkinResources.createColorStateList(ThemeColors.hintColor, ThemeColors.hintColor));

    if(passwordToggle != null && icon != null)
      passwordToggle.setBackground(icon);
  }

  private void applyButtonStyle() {
    // The button background is tinted with the gradient colour pair and sized to the drawable's
    // minimum width and height.
    ColorStateList gradientColor = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
    Drawable btnDrawable = getResources().getDrawable(R.drawable.btn_background);
    Drawable tinted = SkinResources.wrapDrawable(btnDrawable);
    if (gradientColor != null) {
      tinted = SkinResources.tintDrawable(tinted, gradientColor);
    }
    if (tinted != null && continueButton != null) {
      tinted.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
      continueButton.setBackground(tinted);
      continueButton.setTextColor(ThemeColors.buttonTextColor);
    }
  }

  private void submitWifi() {
    WiFiUtils wifiUtils = WiFiUtils.INSTANCE;
    // If the phone has left the device's access point, a toast names deviceApSsid and nothing is
    // saved or advanced.
    if (!LinkDeviceAddActivity.deviceApSsid.equals(wifiUtils.getCurrentSsid())) {
      String message = SkinResources.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " " + SkinResources.getString("adddevice_to_continue_configure_process");

      WAApplication.appInstance.showToast(getActivity(), true, message);
      return;
    }
    // Without a selected access point, Continue does nothing.
    if (LinkDeviceAddActivity.selectedAp != null) {
      Editable editable = passwordEdit.getText();
      String psw = editable != null ? editable.toString() : "";
      // Only a password of accepted length for an encrypted network is stored here, before
      // saveAndConnect validates it again.
      if (LinkDeviceAddActivity.selectedAp != null && !"NONE".equals(LinkDeviceAddActivity.selectedAp.encry) && psw.length() >= 5) {
        // Only a password of accepted length is stored, under the decoded SSID.
        passwordStore.savePassword(SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid), psw);
      }
      saveAndConnect(LinkDeviceAddActivity.selectedAp, getActivity());
    }
  }

  /**
   * For encrypted networks the field gets the stored password, or is emptied if none is stored;
   * for open networks it is emptied.
   */
  private void fillSavedPassword() {
    if (LinkDeviceAddActivity.selectedAp == null)
      return;
    boolean needPassword = !"NONE".equals(LinkDeviceAddActivity.selectedAp.encry);
    if (needPassword) {
      String ssid = SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid);
      String pwd = passwordStore.getPassword(ssid);
      if (pwd == null) {
        pwd = "";
      }
      SkinTextHelper.setText(passwordEdit, pwd, 0);
    } else {
      SkinTextHelper.setText(passwordEdit, "", 0);
    }
  }
}
