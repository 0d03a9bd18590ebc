/*
 * Drives the setup step where the user picks the Wi-Fi network a device should join and types its
 * password. When its view is created, the fragment binds views, listeners, fonts and theme colors,
 * then asks the current device for the access points it can see. The list callback retries on
 * failure. On success it posts to the UI thread, which filters and sorts the list, shows it and
 * preselects the device's current network. A main-looper handler ends the swipe refresh (message
 * 0) and dismisses the loading dialog (message 1). The chosen network is shared through
 * LinkDeviceAddActivity.selectedAp, which Continue reads before it stores the password and moves
 * the host activity on.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.utils.WiFiUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.DeviceActions.DevicePropertyCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.ForegroundState;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StartupUtils;
import com.galsaza.utils.ContextHelper;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import com.storage.password.PasswordStore;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.SkinResources;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.FontApplier;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Must be hosted by LinkDeviceAddActivity, because submitSelectedNetwork casts getActivity() to it
 * unchecked; onCreate also calls prepareStep on it when the host is that type.
 */
public class FragDirectChooseNewwork extends FragDirectLinkBase {

    /**
     * Inflated once and kept: onCreateView inflates only while this is null, so later view
     * creations rebind listeners and texts on the same tree.
     */
    private View rootView;
    private Activity hostActivity;
    private ListView apListView;
    public RefreshLayout refreshLayout;
    /**
     * Last password submitted for an encrypted network, set in submitSelectedNetwork.
     */
    private String password;
    /**
     * Decoded SSID of the network the device is on, taken from dev.devStatus.essid in
     * refreshWifiList; showApList and selectCurrentDevice use it to preselect that entry.
     */
    private String deviceSsid;
    private TextView deviceNameText;
    private View divider;
    TextView refreshText;
    private Button continueButton;
    private Button cancelButton;
    private ToggleButton passwordToggle;
    private TextView labelText = null;
    private EditText passwordInput;
    /**
     * True while a swipe refresh runs; refreshWifiList then skips the loading dialog, and handler
     * message 0 clears it.
     */
    private boolean refreshing = false;
    private WifiListAdapter adapter;
    /**
     * Built in onCreate; refreshWifiList rebuilds it if it is still null.
     */
    LoadingDialog loadingDialog = null;

    TextView passwordHintText;

    /**
     * passwordStore is created in onCreate and keyed by the raw ssid (Continue,
     * selectCurrentDevice); cachedPasswordStore is created in initDeviceInfo and keyed by the
     * decoded ssid (fillSavedPassword, submitSelectedNetwork).
     */
    private PasswordStore passwordStore, cachedPasswordStore;
    /**
     * Bound to the main looper so that network callbacks can reach views through messages and
     * posted runnables on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ends a refresh: clears the flag and stops the swipe spinner.
                case 0:
                    refreshing = false;
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    break;
                case 1:
                    // A detached fragment has no activity for the dialog, so the message is
                    // dropped.
                    if (getActivity() == null)
                        return;
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onStepShown() {
        super.onStepShown();
    }

    @Override
    public void onStepHidden() {
        super.onStepHidden();
    }

    @Override
    public void onWifiConnected() {
        AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork  wifiContented...");
        // Only while the phone is not on some other Wi-Fi does a reconnect reload the list,
        // without the loading dialog.
        if (WAApplication.appInstance.otherWifiConnected) {
            AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork  is not acme wifi");
        } else {
            AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork  is acme wifi");
            refreshWifiList(false);
        }
    }

    @Override
    public void onWifiDisconnected() {
        AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork  wifiDiscontented...");
    }

    /**
     * The fragment framework re-creates fragments through a public no-argument constructor.
     */
    public FragDirectChooseNewwork() {
    }

    /**
     * Must run after initViews: apListView is dereferenced without a null check, while the other
     * views are guarded.
     */
    public void bindListeners() {

        if (refreshText != null) {
            refreshText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refreshWifiList(true);
                }
            });
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Set before the delayed call so refreshWifiList skips the dialog. The 500 ms
                    // delayed call is kept across onResume.
                    refreshing = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWifiList(false);
                        }
                    }, 500);
                }
            });
        }

        // Stores the tapped network in the shared static, marks it in the adapter and redraws the
        // list, then fills the password field from the cache.
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WifiListAdapter adapter = (WifiListAdapter) apListView.getAdapter();
                LinkDeviceAddActivity.selectedAp = adapter.getItems().get(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                hostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fillSavedPassword();
                    }
                });

            }
        });

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelSetup();
                }
            });
        }

        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Continue goes on only while the phone is still joined to the device's access
                    // point; otherwise a toast names that SSID and asks the user to reconnect.
                    String currentSsid = WAApplication.normalizeSsid(NetworkUtils2.getWifiInfo().getSSID());
                    if (!LinkDeviceAddActivity.deviceApSsid.equals(currentSsid)) {
                        String theTextToShow = SkinResources.getString("adddevice_Please_reconnect") + " " +

                                LinkDeviceAddActivity.deviceApSsid + " " +

                                SkinResources.getString("adddevice_to_continue_configure_process");
                        Toast.makeText(getActivity(), theTextToShow, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // With no network selected, Continue does nothing.
                    if (LinkDeviceAddActivity.selectedAp != null) {
                        Editable passwordEdit = passwordInput.getText();
                        String passwordVal = "";
                        if (passwordEdit != null) {
                            passwordVal = passwordEdit.toString();
                        }
                        if (LinkDeviceAddActivity.selectedAp != null) {
                            // The password is saved under the raw ssid before
                            // submitSelectedNetwork checks its length, so a rejected short
                            // password is still stored here.
                            passwordStore.savePassword(LinkDeviceAddActivity.selectedAp.ssid, passwordVal);
                        }
                        submitSelectedNetwork(LinkDeviceAddActivity.selectedAp, hostActivity);
                    }
                }
            });
        }

        if (passwordToggle != null) {
            passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideKeyboard();
                    // Checked shows the password as plain text; unchecked masks it again.
                    if (isChecked) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | //
                                InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Refocuses the field and puts the cursor after the last character once the
                    // input type has changed.
                    passwordInput.requestFocus();
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            });
        }

    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs after initViews so that fonts and colors reach views that already exist; it also
     * creates cachedPasswordStore, which item clicks and submits read.
     */
    public void initDeviceInfo() {
        DeviceItem currDev = WAApplication.appInstance.currentDevice;
        if (currDev != null) {
            if (deviceNameText != null)
                SkinTextHelper.setText(deviceNameText, currDev.Name, 0);
        }

        applyFonts();
        applyThemeColors();

        cachedPasswordStore = new PasswordStore(getActivity());
        ContextHelper ctxHelper = new ContextHelper(getActivity());
        StartupUtils.init(getActivity());
    }

    /**
     * Finds the views, sets their localized texts, builds the adapter only on the first call, and
     * starts the first list load with the loading dialog shown.
     */
    public void initViews() {
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        RelativeLayout lineView = (RelativeLayout) rootView.findViewById(R.id.relayout_input1);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        apListView = (ListView) rootView.findViewById(R.id.vlist);
        deviceNameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
        divider = rootView.findViewById(R.id.vline1);
        labelText = (TextView) rootView.findViewById(R.id.tv_label0);
        passwordHintText = (TextView) rootView.findViewById(R.id.password_hint);

        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        setTitle(rootView, SkinResources.getString("adddevice_SELECT_NETWORK"));

        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        continueButton = (Button) rootView.findViewById(R.id.setting_pwd);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);

        continueButton.setText(SkinResources.getString("adddevice_Continue"));
        cancelButton.setText(SkinResources.getString("adddevice_Cancel_setup"));
        passwordHintText.setText(SkinResources.getString("adddevice_Password"));
        passwordInput.setHint(SkinResources.getString("adddevice_Please_enter_Wi_Fi_password"));

        if (adapter == null) {
            adapter = new WifiListAdapter(getActivity());
        }

        if (labelText != null) {
            SkinResources.getString("title_dev_add");
            String f = FragDirectLinkBase.deviceTypeName;

            String f2 = SkinResources.getString("adddevice_Choose_the_network_you_want_the_device_to_use_____only_supports_2_4G_networks_");
            // String.format puts deviceTypeName into the localized template; a template without a
            // format specifier ignores the extra argument.
            SkinTextHelper.setText(labelText, String.format(f2, f), 0);
        }
        refreshWifiList(true);
    }

    /**
     * Returns early before inflation; otherwise it expects initViews to have run, since the label,
     * divider, hint, input and button are used without checks.
     */
    public void applyThemeColors() {
        if (rootView == null)
            return;
        labelText.setTextColor(ThemeColors.textColorPrimary);
        divider.setBackgroundColor(ThemeColors.textColorPrimary);
        passwordHintText.setTextColor(ThemeColors.textColorPrimary);
        passwordInput.setTextColor(ThemeColors.textColorPrimary);
        continueButton.setTextColor(ThemeColors.buttonTextColor);
        // The base button drawable is wrapped and then tinted with a color state list built from
        // the gradient start and end colors.
        Drawable orginButtonBg = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        orginButtonBg = SkinResources.wrapDrawable(orginButtonBg);
        Drawable finalbg_1 = SkinResources.tintDrawable(orginButtonBg,
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));

        continueButton.setBackground(finalbg_1);

        applyToggleIcon();
        applyCommonStyle(rootView);
    }

    /**
     * Tints the show-password icon with one icon color for both states; the toggle keeps its old
     * background if the drawable is null.
     */
    private void applyToggleIcon() {
        Drawable icon_1 = SkinResources.getDrawable(WAApplication.appInstance, 0, "select_icon_pwd_shower_2");
        icon_1 = SkinResources.wrapDrawable(icon_1);

        int color = ThemeColors.iconColor;

        icon_1 = SkinResources.tintDrawable(icon_1, SkinResources.createColorStateList(color, color));

        if (passwordToggle != null) {
            if (icon_1 != null) {
                passwordToggle.setBackground(icon_1);
            }
        }
    }

    private void applyFonts() {
        // Fonts change only when custom fonts are enabled in the app config; each view is
        // null-checked because this can run before the views are bound.
        if (AppConfig.customFontEnabled) {

            if (labelText != null)
                FontApplier.getInstance().applyFont(labelText, FontManager.getInstance().getTextTypeface());

            if (passwordHintText != null)
                FontApplier.getInstance().applyFont(passwordHintText, FontManager.getInstance().getTextTypeface());

            if (passwordInput != null)
                FontApplier.getInstance().applyFont(passwordInput, FontManager.getInstance().getTextTypeface());

            if (continueButton != null)
                FontApplier.getInstance().applyFont(continueButton, FontManager.getInstance().getButtonFont());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window when the keyboard opens instead of resizing it, which keeps
        // the password field in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        passwordStore = new PasswordStore(getActivity());
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
        loadingDialog.setMessage(SkinResources.getString("adddevice_Loading____"), ThemeColors.accentColor);
        // Set false for the fragment's lifetime and set back to true in onDestroy, so those two
        // calls form a pair.
        ForegroundState.enabled = false;

        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).prepareStep();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view is attached only by the framework when it is
        // returned.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_direct_choose_network, null);
        hostActivity = getActivity();
        initViews();

        bindListeners();
        initDeviceInfo();
        setupStepListeners(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ForegroundState.enabled = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork onDestroyView");
    }

    /**
     * Expects selectedAp to be set. Open networks (encry "NONE") clear the field; any other type
     * looks up the decoded ssid in the cache, and a missing entry gives an empty field.
     */
    private void fillSavedPassword() {

        String password_1 = "";
        if (!LinkDeviceAddActivity.selectedAp.encry.equals("NONE")) {
            String ssid_1 = SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid);
            password_1 = this.cachedPasswordStore.getPassword(ssid_1);
            if (password_1 == null) {
                password_1 = "";
            }
            SkinTextHelper.setText(passwordInput, password_1, 0);
        } else {
            SkinTextHelper.setText(passwordInput, "", 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (uiHandler != null && getActivity() != null) {
            // Drops only a pending dismissLoadingTask; list updates and messages are kept.
            uiHandler.removeCallbacks(dismissLoadingTask);
        }
    }

    /**
     * Hides the app-wide loading indicator; onResume removes any pending post of it.
     */
    Runnable dismissLoadingTask = new Runnable() {

        @Override
        public void run() {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * True shows the list, enables Continue and hides the refresh text; false does the reverse so
     * the user can tap the text to retry. It touches views, so callers post it to the UI thread.
     */
    private void setContentVisible(boolean isVisible) {
        continueButton.setEnabled(isVisible);
        refreshLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        refreshText.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The dialog appears only for a user-triggered load (showLoading) that is not a swipe refresh.
     * With no current device, message 1 dismisses the dialog and no request is made.
     */
    private void refreshWifiList(boolean showLoading) {
        if (!refreshing && showLoading) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
                loadingDialog.setMessage(SkinResources.getString("adddevice_Loading____"), ThemeColors.accentColor);
            }
            loadingDialog.show();
        }

        DeviceItem dev = WAApplication.appInstance.currentDevice;
        if (dev == null) {
            uiHandler.sendEmptyMessage(1);
            return;
        }
        AppLogger.log("DIRECT-LINK", "Get device statusEx : " + dev.ssidName);
        // When connected to the device's own access point, its IP is replaced with the device's
        // address on its own network (setting speaker.ap.address) before the request.
        if (WiFiUtils.INSTANCE.isZentaliaAp())
            dev.IP = System.getProperty("speaker.ap.address", "10.10.10.254");
        // devStatus must already be filled in for the device, since essid is read from it without
        // a check.
        deviceSsid = com.galsaza.utils.SsidUtils.decode(dev.devStatus.essid);
        AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork requestDeviceAplist:" + deviceSsid);
        requestApList();
        return;
    }

    /**
     * Results arrive in apListCallback, which also issues any retries.
     */
    private void requestApList() {
        DeviceActions.getApList(WAApplication.appInstance.currentDevice, apListCallback);
    }

    /**
     * Reads the device's SSID from its properties and then requests the list. On failure it asks
     * again while attempts is 0 to 3, giving up to four retries. After that it stops the refresh,
     * dismisses the dialog and shows the refresh text. attempts resets only on success.
     */
    private DevicePropertyCallback devicePropertyCallback = new DevicePropertyCallback() {
        private int attempts = 0;

        @Override
        public void onSuccess(String uuid, DeviceProperty deviceProperty) {
            this.attempts = 0;
            deviceSsid = SsidUtils.decode(deviceProperty.essid);
            AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty onSuccess: " + deviceSsid);
            requestApList();
        }

        @Override
        public void onFailure(Throwable arg0) {
            // Returns only when both the handler and the activity are null; either one alone lets
            // the retry go ahead.
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            if (attempts <= 3) {
                attempts++;
                DeviceActions.getDeviceProperty(WAApplication.appInstance.currentDevice, this);
            } else {
                if (arg0 != null)
                    AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty 3 steps onFailed : " + arg0.getMessage());
                // The view change is posted to the UI thread; messages 0 and 1 sent from inside it
                // are queued behind it.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(0);
                        uiHandler.sendEmptyMessage(1);
                        setContentVisible(false);
                    }
                });
            }
        }
    };

    /**
     * A non-empty list is handed to showApList only while deviceSsid is set. A null or empty list
     * stops the refresh, dismisses the dialog and shows the refresh text.
     */
    DeviceActions.ApListCallback apListCallback = new DeviceActions.ApListCallback() {
        private int attempts = 0;

        @Override
        public void onSuccess(String uuid, List<ApInfo> aplist) {
            attempts = 0;
            if (uiHandler == null && getActivity() == null) {
                return;
            }
            AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceAplist onSuccess aplist.size:" + ((aplist == null) ? 0 : aplist.size()));
            if (aplist != null && aplist.size() > 0) {
                if (deviceSsid != null)
                    showApList(deviceSsid, aplist);
            } else {
                uiHandler.sendEmptyMessage(0);
                uiHandler.sendEmptyMessage(1);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setContentVisible(false);
                    }
                });

            }
        }

        @Override
        public void onFailure(Throwable arg0) {
            if (uiHandler == null && getActivity() == null)
                return;

            // attempts runs 0 to 3 before the else branch, so up to four retries follow the first
            // failure. Each waits 2000 ms on the calling thread, about 8 s in all before the
            // refresh text is shown. attempts resets on success and when retries run out.
            if (attempts <= 3) {
                attempts++;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceActions.getApList(WAApplication.appInstance.currentDevice, apListCallback);
            } else {
                if (arg0 != null)
                    AppLogger.log("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceAplist 3 steps onFailed : " + arg0.getLocalizedMessage());
                attempts = 0;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setContentVisible(false);
                        uiHandler.sendEmptyMessage(0);
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        }
    };

    /**
     * Open networks (encry "NONE") go straight to the almost-done step without a password. Any
     * other type needs at least 5 characters in the field: "abcd" gets a toast, while "abcde" is
     * cached under the decoded ssid and passed to the host with the device name. The name comes
     * from linkedDevice when set, else currentDevice.
     */
    private void submitSelectedNetwork(ApInfo selectedApinfo, Activity act) {
        boolean needEncrypt = !(selectedApinfo.encry.equals("NONE"));
        WAApplication appInstance = WAApplication.appInstance;
        DeviceItem targetDevice = appInstance.currentDevice;
        String deviceUUID = targetDevice.uuid;

        if (needEncrypt) {
            String ssid = com.galsaza.utils.SsidUtils.decode(selectedApinfo.ssid);

            String password = this.cachedPasswordStore.getPassword(ssid);

            Editable pa = passwordInput.getText();
            if (pa != null) {
                password = pa.toString();
                this.password = password;
                // length >= 5 already implies a non-empty value; shorter input leaves the step
                // unchanged.
                if (this.password != null && this.password.length() > 0 && this.password.length() >= 5) {
                    this.cachedPasswordStore.savePassword(ssid, this.password);
                    if (WAApplication.appInstance.linkedDevice != null)
                        ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.linkedDevice.Name;
                    else
                        ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
                    ((LinkDeviceAddActivity) getActivity()).wifiPassword = this.password;

                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
                } else {
                    WAApplication.appInstance.showToast(act, true, SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                }
            }

        } else {
            if (appInstance.linkedDevice != null)
                ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.linkedDevice.Name;
            else
                ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;

            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
        }
    }

    /**
     * Stops the swipe spinner at once; the list work runs on the UI thread because it touches the
     * adapter and views.
     */
    private void showApList(final String currentDeviceSsid, final List<ApInfo> aplist) {
        uiHandler.sendEmptyMessage(0);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setContentVisible(true);
                boolean hasCurrentSsid = false;
                // Decodes each entry's ssid before comparing, since currentDeviceSsid is already
                // decoded.
                for (int i = 0; i < aplist.size(); i++) {
                    ApInfo ap = aplist.get(i);
                    String ssid = SsidUtils.decode(ap.ssid);
                    if (currentDeviceSsid.equals(ssid)) {
                        hasCurrentSsid = true;
                        break;
                    }
                }
                // The device's current network is missing from the scan: add a placeholder entry for it
                if (!hasCurrentSsid && currentDeviceSsid != null && currentDeviceSsid.length() > 0) {
                    // encry is empty, which is not "NONE", so fillSavedPassword and
                    // submitSelectedNetwork treat this entry as needing a password. Its rssi of
                    // 100 sorts it ahead of every entry with a lower rssi.
                    ApInfo iApinfo = new ApInfo();
                    iApinfo.ssid = currentDeviceSsid;
                    iApinfo.bssid = "00:00:00:00:00:01";
                    iApinfo.rssi = 100;
                    iApinfo.channel = 1;
                    iApinfo.auth = "OPEN";
                    iApinfo.encry = "";
                    aplist.add(0, iApinfo);
                }


                List<ApInfo> testList = new ArrayList<ApInfo>();
                for (int i = 0; i < aplist.size(); i++) {
                    ApInfo apInfo = aplist.get(i);
                    String ssidName = SsidUtils.decode(aplist.get(i).ssid);
                    // Entries whose bssid NetworkUtils2 filters are left out of the list; the
                    // placeholder added above is tested the same way.
                    if (!NetworkUtils2.isFilteredBssid(aplist.get(i).bssid)) {
                        testList.add(apInfo);
                    }
                }
                ApInfo[] aplist_1 = testList.toArray(new ApInfo[0]);
                // Sort by signal strength descending, ties by ssid descending
                for (int i = 0; i < aplist_1.length; ++i) {
                    for (int j = i; j <= aplist_1.length - 1; ++j) {
                        // Each pass moves the strongest remaining entry to index i. For rssi [-70,
                        // -50, -60]: at i=0, j=1 swaps to [-50, -70, -60]; at i=1, j=2 swaps to
                        // [-50, -60, -70]. On equal rssi a swap happens when ssid[i] sorts lower,
                        // so "B" ends up before "A".
                        if (aplist_1[i].rssi < aplist_1[j].rssi) {
                            ApInfo tempApinfo = aplist_1[i];
                            aplist_1[i] = aplist_1[j];
                            aplist_1[j] = tempApinfo;
                        } else if (aplist_1[i].rssi == aplist_1[j].rssi) {
                            if (aplist_1[i].ssid.compareTo(aplist_1[j].ssid) < 0) {
                                ApInfo tempApinfo = aplist_1[j];
                                aplist_1[j] = aplist_1[i];
                                aplist_1[i] = tempApinfo;
                            }
                        }
                    }
                }
                // The selected position is the first entry whose decoded ssid matches, or -1 when
                // the device's network was filtered out.
                adapter.setItems(Arrays.asList(aplist_1));
                adapter.setCurrentSsid(currentDeviceSsid);
                adapter.setSelectedPosition(indexOfSsid(adapter.getItems(), currentDeviceSsid));
                ((Activity) apListView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This already runs on the UI thread, so runOnUiThread runs at once; the
                        // adapter is set and the row selected before message 1 dismisses the
                        // dialog.
                        apListView.setAdapter(adapter);
                        selectCurrentDevice();
                    }
                });
                uiHandler.sendEmptyMessage(1);
            }
        });

    }

    /**
     * Decodes both the searched ssid and each entry's ssid, and returns the first match; a null or
     * empty list or no match gives -1.
     */
    private int indexOfSsid(List<ApInfo> aplist, String ssid) {
        if (aplist == null || aplist.size() == 0) {
            return -1;
        }

        for (int i = 0; i < aplist.size(); i++) {
            ApInfo apInfo = aplist.get(i);
            String ssid_1 = SsidUtils.decode(ssid);
            String ssid_2 = SsidUtils.decode(apInfo.ssid);
            if (ssid_1.equals(ssid_2)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Compares normalized, decoded SSIDs. The loop does not stop, so with duplicates the last
     * match ends as selectedAp. A null deviceSsid clears selectedAp instead.
     */
    private void selectCurrentDevice() {
        WifiListAdapter adapter = (WifiListAdapter) apListView.getAdapter();
        List<ApInfo> list = adapter.getItems();
        for (ApInfo ap : list) {
            String ssid = SsidUtils.decode(ap.ssid);
            if (deviceSsid != null) {
                if (WAApplication.normalizeSsid(SsidUtils.decode(deviceSsid))
                        .equals(
                                WAApplication.normalizeSsid(ssid))
                        ) {
                    LinkDeviceAddActivity.selectedAp = ap;

                    int index = list.indexOf(ap);
                    // Uses the top offset of the first visible row so that the scroll keeps the
                    // list's current pixel offset.
                    View v = apListView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    apListView.setItemChecked(index, true);
                    apListView.setSelectionFromTop(index, top);

                    if (LinkDeviceAddActivity.selectedAp != null) {
                        // Reads passwordStore under the raw ssid, the same key Continue saves
                        // with, and leaves the field unchanged when nothing is stored.
                        String loadText = passwordStore.getPassword(LinkDeviceAddActivity.selectedAp.ssid);
                        if (loadText != null) {
                            if (passwordInput != null) {
                                SkinTextHelper.setText(passwordInput, loadText, 0);
                            }
                        }
                    }
                }
            } else {
                LinkDeviceAddActivity.selectedAp = null;
            }
        }
    }
}
