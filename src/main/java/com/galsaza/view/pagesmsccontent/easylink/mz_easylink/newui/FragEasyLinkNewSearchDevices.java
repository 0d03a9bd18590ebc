/*
 * Drives the device-search page of the add-device flow. It cycles a searching hint, polls
 * DeviceManager on a background SearchPollThread, and reacts to Wi-Fi broadcasts and an optional
 * BLE scan. onCreateView wires views, listeners, skin and the receiver; onResume starts the radar
 * and a fresh poll thread, and onPause stops it. Every 300 ms the thread hands the device count to
 * showDeviceCount, which runs on hintAnimHandler, toggles buttons and hints, and may close the
 * page or schedule a tip. The add button picks the next setup step from AppConfig flags and hands
 * it to LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.utils.WiFiUtils;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.ble.core.model.BleDevice;
import com.lp.ble.manager.BleManager;
import com.lp.ble.manager.BleScanCallback;
import com.zentalia.permission.view.PermissionActivity;
import com.zalsabex.SkinResources;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.DeviceIdStore;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.AnalyticsHelper;
import com.galsaza.utils.ForegroundState;
import com.galsaza.utils.LocaleUtil;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.SetupFlowState;
import com.galsaza.utils.animation;
import com.galsaza.utils.device.DeviceCapabilities;
import com.galsaza.view.custom_view.Radar;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3HelperH5;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3IndicatorNotOn;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLElink3Product;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.bush.FragBushLinkStartPage;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.teleal.cling.protocol.l;

/**
 * Extends FragDirectLinkBase, whose setupStepListeners and applyCommonStyle are called from
 * bindClickListeners and applySkinColors. The hosting activity must be a LinkDeviceAddActivity,
 * since many paths cast getActivity() to it.
 */
public class FragEasyLinkNewSearchDevices extends FragDirectLinkBase {
    /**
     * Length of the hint message cycle: hintAnimHandler sends itself what values 0 through 5 and
     * wraps back to 0, one step every 500 ms.
     */
    private static int dotCycleLimit = 6;
    /**
     * Static, so every instance of this fragment shares it, and it is bound to the looper of the
     * thread that first loads the class. showDeviceCount posts the delayed tip on it and clears
     * all its messages whenever devices are found.
     */
    private static Handler delayHandler = new Handler();
    private TextView faqView;

    /**
     * Inflated in onCreateView and cleared in onDestroyView, so each view lifetime gets its own
     * inflated layout.
     */
    private View rootView = null;

    // UI
    private TextView noInternetView = null;
    private TextView searchHintView = null;
    private TextView statusView = null;
    private Button addDeviceButton = null;
    private TextView searchResultsView;
    private Button wifiSettingsButton;
    private Radar radar;
    private Button confirmButton;
    private TextView varoWifiHintView;
    private Button directButton;
    /**
     * Hint text shown by the cycle; findViews sets it before the first message is sent.
     */
    private String searchingHintText = null;

    /**
     * Bound to the looper of the thread that creates the fragment, and UI updates from the poll
     * thread are posted through it. Message 2000 ends the BLE scan. Any other what value refreshes
     * the hint and reschedules itself with the next value; for example what 5 gives (5+1) >= 6, so
     * 0 is sent next. The cycle runs until all messages are removed, which stopBleScan and
     * onDestroyView do.
     */
    private Handler hintAnimHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            String text = searchingHintText;
            // 2000 comes from the 15 s timer in startBleScan or from the first BLE device found.
            // It is not rescheduled, and stopBleScan clears the queue, so it also ends the dot
            // cycle.
            if (i == 2000) {
                stopBleScan();
                return;
            }
            // The text does not depend on the message value; the value only counts through the
            // cycle.
            searchHintView.setText(text + "  ...");
            // With this flag the plain hint, without the trailing dots, replaces the text set just
            // above.
            if (AppConfig.showProductNameInSearchHint) {
                searchHintView.setText(searchingHintText);
            }
            if (AppConfig.useDirectEz3Style) {
                searchHintView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            sendEmptyMessageDelayed((i + 1) >= dotCycleLimit ? 0 : i + 1, 500);
        }
    };
    /**
     * Set by checkBluetoothSupport and null until then; checkBluetoothEnabled does nothing while
     * it is null.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Current poller, or null when none runs. onResume creates it, onPause and stopBleScan clear
     * it, and showDeviceCount reads it on the handler's thread.
     */
    private SearchPollThread searchThread;
    /**
     * Set once the connection tip has been scheduled, so it is scheduled at most once per fragment
     * instance.
     */
    private boolean tipShown = false;

    /**
     * Devices seen by the BLE scan, keyed by MAC, so repeated reports of one device replace its
     * entry.
     */
    private ConcurrentHashMap<String, BleDevice> discoveredDevices = new ConcurrentHashMap<>();

    /**
     * Callback handed to BleManager.startScan; each found device is recorded and ends the scan.
     */
    BleScanCallback bleScanCallback = new BleScanCallback() {


        @Override
        public void onScanFinished() {
            AppLogger.log("BLE-SETUP", "FragEasyLinkNewSearchDevices  on Searching page start scan ble device finish---");
        }

        @Override
        public void onDeviceFound(BleDevice bleDevice) {

            discoveredDevices.put(bleDevice.getMac(), bleDevice);

            // Clearing every pending message before sending 2000 ends the scan on the first device
            // found, ahead of the 15 s timer, and stops the hint cycle too.
            hintAnimHandler.removeCallbacksAndMessages(null);
            hintAnimHandler.sendEmptyMessage(2000);
        }
    };

    /**
     * Keeps registerWifiReceiver from registering the receiver twice, since both onCreate and
     * onCreateView call it, and lets unregisterWifiReceiver skip a receiver that is not
     * registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Gets the two custom Wi-Fi actions plus the system Wi-Fi and connectivity broadcasts that
     * registerWifiReceiver subscribes to; only the custom actions and WIFI_STATE_CHANGED_ACTION
     * are acted on here.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //wifi 连接断开 连接
            String action = intent.getAction();
            // A connected broadcast shows the add controls through updateSearchState(true).
            if (action.equals("wifi  connected")) {
                AppLogger.log("EZLINK", "FragEasyLinkNewSearchDevices  searching page wifi Connected");
                updateSearchState(true);

            } else if (action.equals("wifi disconnected")) {
                AppLogger.log("EZLINK", "FragEasyLinkNewSearchDevices  searching page wifi Disconnected");
                updateSearchState(false);
                // updateSearchState hides the Wi-Fi settings button at its end, so it is shown
                // again here afterwards.
                if(wifiSettingsButton != null) {
                    wifiSettingsButton.setVisibility(View.VISIBLE);
                    setHintVisibility(View.VISIBLE);
                }
            }

            // The custom actions never equal this system action, so per broadcast at most one of
            // the two parts acts.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                // Only the disabled state is handled; every other Wi-Fi state falls through and
                // changes nothing.
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    // When setup may go on without Wi-Fi, the page stays as long as the phone's
                    // hotspot is supported and on; otherwise control falls through to the checks
                    // below.
                    if (AppConfig.allowSetupWithoutWifi == true) {
                        updateSearchState(false);

                        if (true == NetworkUtils2.isHotspotEnabled()
                                && true == NetworkUtils2.isHotspotSupported())
                        {
                            return;
                        }
                    }

                    // If the connect-network step already fills the frame, the no-Wi-Fi step is
                    // not pushed over it.
                    if (getActivity().getSupportFragmentManager().findFragmentById(
                            R.id.vlink_add_frame) instanceof FragEasyLinkNewConnectNetwork) {
                        return;
                    }

                    AppLogger.log("EZLINK", "FragEasyLinkNewSearchDevices  searching page no wifi");
                    ((LinkDeviceAddActivity) getActivity())
                            .showStep(LinkDeviceAddActivity.STEPLINK.LINK_NOWIFI);
                }
            }
        }
    };

    /**
     * Checks BLE support in this order: the system feature, API level 21 or higher, then a
     * Bluetooth adapter. Any failure shows the failure toast and stops. On success it hands off to
     * checkBluetoothEnabled, which starts the scan. onRequestPermissionsResult reaches it once
     * request 1 is granted.
     */
    private void checkBluetoothSupport() {

        final PackageManager packageManager = getActivity().getPackageManager();

        // Checks if Bluetooth BLE feature is supported on the device.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Fail"));
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Fail"));
            return;
        }

        if (getActivity() == null) {
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Fail"));
            return;
        }

        checkBluetoothEnabled();
    }

    /**
     * When the adapter is off, asks the user to turn Bluetooth on through the system request
     * activity; otherwise starts the scan at once.
     */
    private void checkBluetoothEnabled() {

        AppLogger.log("BLE-SETUP", "FragEasyLinkNewSearchDevices  checkBTEnable++");

        if (bluetoothAdapter != null) {

            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);

            } else {
                startBleScan();
            }
        }
    }

    /**
     * Before closing, makes the device whose id DeviceIdStore holds the app's current device,
     * unless DeviceManager does not know it or its status reports isBuildBackup. The activity is
     * then finished, unless the setup flow holder reports completion, in which case the page is
     * left open.
     */
    private void closeSearchPage() {

        String id = DeviceIdStore.getDeviceId();
        if (!TextUtils.isEmpty(id)) {
            DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(id);
            if (device != null && !device.devStatus.isBuildBackup()) {
                WAApplication.appInstance.currentDevice = device;
            }
        }

        if (getActivity() == null) {
            return;
        }

        if (SetupFlowState.SetupFlowStateHolder.isCompleted()) {
            return;
        }

        getActivity().finish();

    }

    /**
     * Opens FeedbackActivity from the clickable span in the hint text; does nothing once the
     * fragment is detached.
     */
    private void openFeedback() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Shows the helper page titled with the FAQ string in the add-device frame; reached from the
     * FAQ text view.
     */
    private void openFaq() {
        FragBLELink3HelperH5 frag = new FragBLELink3HelperH5();
        frag.setUrl("");
        frag.setTitle(SkinResources.getString("setting_FAQ"));

        FragmentNavigator.replaceFragment(getActivity(), R.id.vlink_add_frame, frag, true);
    }

    /**
     * Subscribes wifiReceiver on the activity, so broadcasts keep arriving until onDestroyView
     * unregisters it.
     */
    private void registerWifiReceiver() {

        if (getActivity() == null) {
            return;
        }

        if (receiverRegistered == false) {
            IntentFilter filter = new IntentFilter();

            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Register the broadcast receiver
            getActivity().registerReceiver(wifiReceiver, filter);

            receiverRegistered = true;
        }

    }

    /**
     * Number of devices DeviceManager lists, with a null list read as 0; both the poll thread and
     * the delayed tip call it.
     */
    private int getDeviceCount() {
        List<DeviceItem> deviceList = DeviceManager.getInstance().getDevices();
        if (deviceList == null || deviceList.size() == 0) {
            return 0;
        } else {

            return deviceList.size();
        }
    }

    /**
     * Step shown by the delayed tip when DeviceCapabilities reports smart hub support.
     */
    private void showSmartHubTips() {

        if (getActivity() == null) {
            return;
        }

        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BT_SMART_HUB_TIPS);

    }

    /**
     * Step shown by the delayed tip when smart hub support is not reported.
     */
    private void showGetCtrlFailTips() {

        if (getActivity() == null) {
            return;
        }

        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_GET_CTRL_FAIL_TIPS);
    }

    /**
     * Stops the BLE scan and clears every message on hintAnimHandler, which also ends the hint
     * cycle and any pending 15 s stop. The poll thread is stopped in a runnable posted after the
     * clear, so the clear does not remove it. searchThread is nulled so onResume can start a new
     * one.
     */
    private void stopBleScan() {

        if (hintAnimHandler != null) {
            hintAnimHandler.removeCallbacksAndMessages(null);
        }

        BleManager.getInstance().stopScan();

        hintAnimHandler.post(new Runnable() {
            @Override
            public void run() {

                if (searchThread != null) {
                    searchThread.stopPolling();
                    searchThread = null;
                }

                if (discoveredDevices != null) {
                    discoveredDevices.size();
                }

            }
        });
    }

    /**
     * The radar runs only when it is enabled in config, the app is in the foreground and
     * the phone is on Wi-Fi.
     */
    private void startRadarAnimation() {

        if (AppConfig.enableRadarAnimation == false)
            return;

        if (ForegroundState.isForeground() == false)
            return;

        if (NetworkUtils.isWifiConnected() == false)
            return;

        // The callback ties the radar view to the animator: onStart resumes the view's animation
        // and onStop stops it.
        animation.instance.radarAnimator.startAnimation(true, new SetupFlowState.FlowStateCallback() {
            @Override
            public void onStart() {

                radar.onResume();
            }

            @Override
            public void onStop() {
                radar.stopAnimation();
            }
        });
    }

    /**
     * Stops any running scan first so only bleScanCallback receives results. It then queues
     * message 2000 to stop the scan 15 000 ms later, unless a found device sends 2000 sooner.
     */
    private void startBleScan() {

        BleManager.getInstance().stopScan();
        AppLogger.log("BLE-SETUP", "FragEasyLinkNewSearchDevices  on Searching page start scan ble device+++");
        BleManager.getInstance().startScan(bleScanCallback);

        // stop the scan after 15 seconds
        hintAnimHandler.sendEmptyMessageDelayed(2000, 15 * 1000);
    }

    private void unregisterWifiReceiver() {

        if (receiverRegistered) {
            // The flag is cleared before the activity check, so a detached fragment skips
            // unregistering but still counts as unregistered.
            receiverRegistered = false;
            if (getActivity() == null) {
                return;
            }
            if (wifiReceiver != null) {
                getActivity().unregisterReceiver(wifiReceiver);
            }
        }

    }

    /**
     * Applies the text font to the hint, result, status and Wi-Fi hint views and the button font
     * to the add and settings buttons, only when custom fonts are on.
     */
    private void applyFonts() {
        if (!AppConfig.customFontEnabled)
            return;

        FontApplier.getInstance().applyFont(searchHintView, FontManager.getInstance().getTextTypeface());
        FontApplier.getInstance().applyFont(searchResultsView, FontManager.getInstance().getTextTypeface());
        FontApplier.getInstance().applyFont(statusView, FontManager.getInstance().getTextTypeface());
        FontApplier.getInstance().applyFont(varoWifiHintView, FontManager.getInstance().getTextTypeface());
        FontApplier.getInstance().applyFont(addDeviceButton, FontManager.getInstance().getButtonFont());
        FontApplier.getInstance().applyFont(wifiSettingsButton, FontManager.getInstance().getButtonFont());
    }

    /**
     * Wires the base-class step listeners, the add button's step choice, and the Wi-Fi settings,
     * direct, confirm and FAQ actions. It must run after findViews, since addDeviceButton and
     * wifiSettingsButton are used without null checks.
     */
    public void bindClickListeners() {
        setupStepListeners(rootView);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsHelper.clickTracker.trackClick("3");
                DeviceItem device = WAApplication.appInstance.currentDevice;

                // Flags are tried in this order and the first match wins. For example, with the
                // Baidu and WPS flags off, the phone on the AP that WiFiUtils.isZentaliaAp
                // reports, and a current device whose netstat is not 2, the direct AP list or
                // network step is shown, chosen by the DirectEz flags.
                if (AppConfig.useBaiduLogin) {

                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_READY);
                } else if (AppConfig.useWpsSetup) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                } else if (WiFiUtils.INSTANCE.isZentaliaAp() == true && device != null && device.devStatus.netstat != 2) {

                    if (AppConfig.useDirectEz4) {

                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CHOOSE_APLIST);
                    } else if (AppConfig.useDirectEz3Style) {

                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
                    } else {

                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                    }
                } else if (AppConfig.useBleLink == true
                        || AppConfig.useBleLink2 == true
                        ) {

                    // Within the BLE link branch the direct device list is preferred when it is
                    // enabled; otherwise the BLE WPS step is shown.
                    if (AppConfig.useDirectDeviceList == true) {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                    } else {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS);
                    }
                    return;
                } else if (AppConfig.useBleLink3 == true
                        || AppConfig.useBleLink3Compat == true
                        ) {

                    // The next BLE3 step is chosen 400 ms later on the handler. The BLE3 flags are
                    // tried in order, then the phone's AP, then the device-list flag, with the
                    // power-on step as the fallback.
                    hintAnimHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (AppConfig.bleLink3Wps) {

                                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_WPS);
                            } else if (AppConfig.bleLink3Search == true) {

                                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_SEARCH);
                            } else if (AppConfig.bleLink3IndicatorCheck == true) {

                                ((LinkDeviceAddActivity) getActivity()).showFragment(new FragBLELink3IndicatorNotOn(), false);

                            } else if (WiFiUtils.INSTANCE.isZentaliaAp()) {
                                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                            } else if (AppConfig.useDirectDeviceList == true) {
                                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                            } else {

                                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_POWERON);
                            }
                        }
                    }, 400);
                    // The flag is set and then read back, so PermissionActivity starts at once
                    // whenever the read returns true, before the delayed step runs.
                    AppFirstTimeSessions.setConnectDevice(true);
                    if (AppFirstTimeSessions.getConnectDevice()) {
                        startActivity(new Intent((LinkDeviceAddActivity) getActivity(), PermissionActivity.class));
                    }
                    return;

                } else if (AppConfig.useBushLink) {

                    // Same AP and netstat test as the direct branch above; when it fails, the Bush
                    // link start page is shown instead.
                    if (WiFiUtils.INSTANCE.isZentaliaAp() && device != null && device.devStatus.netstat != 2) {

                        if (AppConfig.useDirectEz4) {

                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CHOOSE_APLIST);
                        } else if (AppConfig.useDirectEz3Style) {

                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
                        } else {

                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                        }

                    } else {
                        FragBushLinkStartPage frag = new FragBushLinkStartPage();
                        ((LinkDeviceAddActivity) getActivity()).showFragment(frag, true);
                    }

                } else if (AppConfig.showSpeakerCompatible) {

                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_COMPATIBLE);
                } else if (AppConfig.show2p4gStep) {

                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
                } else {

                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            }
        });

        // Opens the system Wi-Fi settings screen.
        wifiSettingsButton.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));

        // The direct button, when shown, and the confirm button both close the page through
        // closeSearchPage.
        if (AppConfig.showDirectModeButton == true) {

            if(directButton != null) {
                directButton.setOnClickListener(v -> {
                    closeSearchPage();
                });
            }
        }

        if(confirmButton != null) {
            confirmButton.setOnClickListener(v -> {
                closeSearchPage();
            });
        }

        if (faqView != null) {
            faqView.setOnClickListener(v -> {
                openFaq();
            });
        }
    }

    /**
     * Sets up the help text. findViews calls it only when useProductHelp is set, so through that
     * path the product page branch is the one taken.
     */
    public void initHelpListener() {
        TextView txtHelp = (TextView) rootView.findViewById(R.id.txt_help);
        if (txtHelp != null) {
            txtHelp.setText(SkinResources.getString("adddevice_Help"));
            txtHelp.setTextColor(ThemeColors.textColorPrimary);
            txtHelp.setOnClickListener(v -> {
                AppLogger.log("UI", "FragEasyLinkNewSearchDevices:initHelpEvet:onClick");
                if (AppConfig.useProductHelp) {

                    FragBLElink3Product frag = new FragBLElink3Product();
                    frag.setSource("deviceadd");
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vlink_add_frame, frag, true);
                } else {
                    FragBLELink3HelperH5 frag = new FragBLELink3HelperH5();
                    frag.setUrl("");
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vlink_add_frame, frag, true);
                }

            });
        }
    }

    /**
     * Fonts are applied first, then colours and button backgrounds.
     */
    public void applySkin() {
        applyFonts();
        applySkinColors();
    }

    /**
     * Looks up the views in rootView, sets their texts and the hint with its feedback link,
     * records the phone's SSID, then starts the hint cycle. It must run after rootView is
     * inflated. statusView, addDeviceButton and wifiSettingsButton must exist in the layout, as
     * they are used without null checks.
     */
    public void findViews() {
        noInternetView = (TextView) rootView.findViewById(R.id.txt_hint_dev_no_internet);
        searchHintView = (TextView) rootView.findViewById(R.id.txt_search_hint);

        statusView = (TextView) rootView.findViewById(R.id.txt_hint_dev_status);
        statusView.setVisibility(View.VISIBLE);

        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);

        searchResultsView = (TextView) rootView.findViewById(R.id.txt_search_results);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);

        varoWifiHintView = (TextView) rootView.findViewById(R.id.tv_varo_wifi_hint);

        TextView txtButtonHint = (TextView) rootView.findViewById(R.id.txt_button_hint);

        directButton = (Button) rootView.findViewById(R.id.btn_direct);

        faqView = (TextView) rootView.findViewById(R.id.tv_dev_add_faq);
        if (faqView != null) {
            faqView.setText(SkinResources.getString("setting_FAQ"));
        }

        // Default search hint; it is replaced below when the product name is shown.
        searchingHintText = SkinResources.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");

        if (AppConfig.showProductNameInSearchHint) {
            String prodcut = SkinResources.getString("newadddevice_Searching_for_your______");

            String sProd = SkinResources.getString("title_dev_add");

            // The product pattern is used as the format pattern, and the product title fills its
            // placeholder.
            searchingHintText = String.format(prodcut, "" + sProd);
        }


        wifiSettingsButton.setText(SkinResources.getString("adddevice_Settings"));


        if (AppConfig.showDirectModeButton == true) {

            if(directButton != null) {
                directButton.setText(SkinResources.getString("devicelist_Direct_Mode"));
            }
        }

        addDeviceButton.setText(SkinResources.getString("adddevice_Add_Device"));

        /**
         * set current ssid
         */
        String localssidName = "";
        // The SSID stays empty when no Wi-Fi info is available, and a null SSID from WifiInfo is
        // not stored.
        WifiInfo localPhoneConnectedWifi = NetworkUtils2.getWifiInfo();
        if (localPhoneConnectedWifi != null) {
            localssidName = localPhoneConnectedWifi.getSSID();
        }

        if (localssidName != null)
            WAApplication.appInstance.setCurrentSsid(localssidName);

        String statusText = SkinResources.getString("adddevice_Please_make_sure_your_device_is_powered_up_and_connected_to_the_same_network");
        String statusViewText = SkinResources.getString("adddevice_To_set_up_a_new_device__tap_the_button_below_to_start");

        statusView.setText(statusText);

        if (AppConfig.useDirectEz3Style) {
            statusView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        radar = (Radar) rootView.findViewById(R.id.radar);

        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        if (confirmButton != null) {
            confirmButton.setText(SkinResources.getString("adddevice_Confirm"));
        }

        // localssidName starts empty, so this block is skipped only when getSSID returned null.
        if (localssidName != null) {

            if (AppConfig.showFeedbackLink) {

                if (varoWifiHintView != null) {

                    String anyProblem = SkinResources.getString("adddevice_Any_Problems_");
                    String nextSentence = "";
                    // When needsSpace returns true no separator is added; otherwise one space
                    // joins the two parts, giving the problems text, a space, then the feedback
                    // text.
                    boolean needsSpace = LocaleUtil.needsSpace();

                    if (needsSpace) {

                        nextSentence += "";
                    } else {
                        nextSentence += " ";
                    }

                    String remoteSearchHint = anyProblem + nextSentence;

                    String hintText = remoteSearchHint + SkinResources.getString("adddevice_Give_Us_Feedback");

                    // With product help the hint is only the feedback text, so the span below
                    // starts at 0 and covers all of it.
                    if (AppConfig.useProductHelp) {

                        hintText = SkinResources.getString("adddevice_Give_Us_Feedback");
                    }

                    // The feedback text always ends hintText, so the span runs from where it
                    // starts to the end of the string.
                    int spanIndex = hintText.indexOf(SkinResources.getString("adddevice_Give_Us_Feedback"));

                    SpannableString spannableString = new SpannableString(hintText);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                            openFeedback();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);

                            // The link is drawn in the accent colour without an underline.
                            ds.setColor(ThemeColors.accentColor);
                            ds.setUnderlineText(false);
                        }
                    };
                    spannableString.setSpan(clickableSpan, spanIndex, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    varoWifiHintView.setText(spannableString);

                    if (AppConfig.useProductHelp) {

                        varoWifiHintView.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    // LinkMovementMethod lets the span receive clicks, and the transparent
                    // highlight hides the press highlight.
                    varoWifiHintView.setHighlightColor(Color.TRANSPARENT);
                    varoWifiHintView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

        }

        // Starts the hint cycle at value 0.
        hintAnimHandler.sendEmptyMessage(0);

        onViewsReady();

        if (AppConfig.useProductHelp) {
            initHelpListener();
        }
    }

    /**
     * Colours the hint and result texts and optionally centres the hint texts. It gives the add,
     * direct and Wi-Fi settings buttons backgrounds tinted with the button gradient colours. Each
     * button gets a newly loaded drawable, so no two views hold the same background object.
     */
    public void applySkinColors() {

        if (rootView == null)
            return;

        applyCommonStyle(rootView);

        if (searchHintView != null) {
            searchHintView.setTextColor(ThemeColors.textColorPrimary);
        }

        if (AppConfig.centerSearchText) {
            if (searchHintView != null) {

                // This cast needs the parent of searchHintView to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchHintView.getLayoutParams();

                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                searchHintView.setLayoutParams(params);
                searchHintView.setGravity(Gravity.CENTER);

                searchHintView.setTypeface(searchHintView.getTypeface(), Typeface.BOLD);
            }

            if (statusView != null) {

                statusView.setGravity(Gravity.CENTER);
            }

            if (noInternetView != null) {

                noInternetView.setGravity(Gravity.CENTER);
            }
        }

        if (searchResultsView != null) {
            searchResultsView.setTextColor(ThemeColors.accentColor);
        }

        Drawable normal = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        normal = SkinResources.wrapDrawable(normal);

        ColorStateList myList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);

        if (myList != null) {
            normal = SkinResources.tintDrawable(normal, myList);
        }


        if (normal != null) {

            if (addDeviceButton != null) {
                addDeviceButton.setBackground(normal);
                addDeviceButton.setTextColor(ThemeColors.buttonTextColor);
            }
        }

        if (AppConfig.styleDirectButton) {

            normal = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
            normal = SkinResources.wrapDrawable(normal);

            myList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);

            if (myList != null) {

                normal = SkinResources.tintDrawable(normal, myList);
            }

            if (normal != null) {

                if (directButton != null) {
                    directButton.setBackground(normal);
                    directButton.setTextColor(ThemeColors.buttonTextColor);
                }
            }
        }


        normal = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        normal = SkinResources.wrapDrawable(normal);

        myList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);

        normal = SkinResources.tintDrawable(normal, myList);


        if (normal != null) {

            if (wifiSettingsButton != null) {

                wifiSettingsButton.setBackground(normal);
                wifiSettingsButton.setTextColor(ThemeColors.buttonTextColor);
            }
        }
    }

    /**
     * Registers early so Wi-Fi broadcasts arrive from creation. onCreateView calls it again, where
     * the flag prevents a second registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerWifiReceiver();

    }

    /**
     * Reuses rootView if it is still set; onDestroyView clears it, so a recreated view is inflated
     * again. Order matters: findViews must fill the fields before bindClickListeners and applySkin
     * use them. Registering here restores the receiver that onDestroyView removed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_add_new, null);
        }

        findViews();

        bindClickListeners();

        applySkin();

        registerWifiReceiver();

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops every pending hint message, 2000 included, and then removes the receiver before
        // the views go away.
        if (hintAnimHandler != null) {
            hintAnimHandler.removeCallbacksAndMessages(null);
        }

        unregisterWifiReceiver();
        rootView = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping and nulling the thread lets onResume start a new one, whose counters begin
        // again at zero.
        if (searchThread != null) {
            searchThread.stopPolling();
            searchThread = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request 1 whose first result is 0, PackageManager.PERMISSION_GRANTED, starts the
        // Bluetooth checks and clears the activity's requested flag. A denial or an empty result
        // does nothing, and other codes go to the base class.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    if (getActivity() != null) {
                        checkBluetoothSupport();
                        LinkDeviceAddActivity.permissionRequested = false;
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The radar only runs in the BLE link modes.
        if (AppConfig.useBleLink || AppConfig.useBleLink2 || AppConfig.useBleLink3) {

            startRadarAnimation();
        }

        // A new poll thread starts only when none is running, so repeated resumes without a pause
        // keep the current one.
        if (searchThread == null) {
            searchThread = new SearchPollThread();
            searchThread.start();
        }

        // Both branches hide the search controls first; poll results bring them back later.
        if (true == NetworkUtils2.isWifiDisconnected()) {
            updateSearchState(false);

            // updateSearchState has just hidden the settings button, so this choice decides its
            // final state: it stays hidden only when setup may go on without Wi-Fi and the hotspot
            // is supported and on.
            if (AppConfig.allowSetupWithoutWifi == true) {
                if (true == NetworkUtils2.isHotspotSupported()
                        && true == NetworkUtils2.isHotspotEnabled())
                {
                    wifiSettingsButton.setVisibility(View.INVISIBLE);
                } else {
                    wifiSettingsButton.setVisibility(View.VISIBLE);
                }
            } else {
                wifiSettingsButton.setVisibility(View.VISIBLE);
            }

            setHintVisibility(View.VISIBLE);

        } else {
            updateSearchState(false);
        }
    }

    /**
     * With true it shows the hint, add button and status; with false it hides them and the direct
     * button. Either way the Wi-Fi settings button ends up hidden, so callers that need it must
     * set it afterwards. Does nothing until the three views are found.
     */
    private void updateSearchState(boolean searching) {
        if (addDeviceButton == null || statusView == null || wifiSettingsButton == null)
            return;

        if (searching) {


            setHintVisibility(View.VISIBLE);

            addDeviceButton.setVisibility(View.VISIBLE);

            statusView.setVisibility(View.VISIBLE);
        } else {

            setHintVisibility(View.GONE);

            addDeviceButton.setVisibility(View.INVISIBLE);

            if (AppConfig.showDirectModeButton == true) {

                if (directButton != null) {
                    directButton.setVisibility(View.GONE);
                }
            }

            statusView.setVisibility(View.INVISIBLE);
        }

        wifiSettingsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Background poller that reads the device count every 300 ms and posts it through
     * showDeviceCount. Its counters are read and advanced only from runnables on hintAnimHandler.
     */
    class SearchPollThread extends Thread {
        /**
         * volatile so the loop sees a stopPolling call made from another thread.
         */
        private volatile boolean running = true;
        private long lastChangeTime = 0;
        /**
         * Wait allowed since lastChangeTime before the final, timed-out report is sent.
         */
        private long timeoutMillis = Long.MAX_VALUE;
        private long now = 0;

        private AtomicInteger checkCounter = new AtomicInteger(0);

        /**
         * Returns false on the first call and true on every later one, since the counter starts at
         * 0 and each call advances it. showDeviceCount uses it so a linked device closes the page
         * only on the second poll that finds devices.
         */
        public boolean isRepeatedCheck()
        {
            return checkCounter.getAndAdd(1) >= 1;
        }

        /**
         * Advances pollCounter and returns true from the 11th call on, when the value before
         * adding is 10 or more.
         */
        public boolean isTimedOut()
        {
            return pollCounter.getAndAdd(1) >= 10;
        }

        /**
         * Each round sleeps 300 ms and then reports the count. While Wi-Fi is down and neither
         * setup without Wi-Fi nor an enabled, supported hotspot is available, the round is skipped
         * and lastChangeTime is reset, so a disconnect restarts the wait. An interrupt is printed
         * and the loop goes on; only running ends it.
         */
        private void pollDevices() {

            int totalCount = 0;

            lastChangeTime = System.currentTimeMillis();

            do {

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // without wifi the wait only counts when setup may go on without it
                if (NetworkUtils2.isWifiDisconnected() == true) {
                    if (AppConfig.allowSetupWithoutWifi != true) {
                        lastChangeTime = System.currentTimeMillis();
                        // continue in a do-while jumps to the running test, so stopPolling still
                        // takes effect while Wi-Fi is down.
                        continue;
                    }
                    if (!NetworkUtils2.isHotspotSupported() || !NetworkUtils2.isHotspotEnabled()) {
                        lastChangeTime = System.currentTimeMillis();
                        continue;
                    }
                }

                now = System.currentTimeMillis();

                // Once the wait reaches timeoutMillis, one last count is sent with timeout set and
                // the loop ends.
                if ((now - lastChangeTime) >= timeoutMillis) {

                    totalCount = getDeviceCount();

                    showDeviceCount(totalCount, true);

                    running = false;
                    return;
                }

                totalCount = getDeviceCount();

                showDeviceCount(totalCount, false);
            } while (running);
        }

        /**
         * Declared after the methods but still initialised at construction, before run can call
         * them.
         */
        private AtomicInteger pollCounter = new AtomicInteger(0);
        /**
         * Number of isTimedOut calls so far; the tip check compares it with 4.
         */
        public int getPollCount()
        {
            if(pollCounter == null)
            {
                return 0;
            }

            return pollCounter.get();
        }

        /**
         * Only sets the flag; the loop sees it after its current sleep, within about 300 ms.
         */
        public void stopPolling() {
            running = false;
        }


        @Override
        public void run() {
            // With no Runnable given to this Thread, super.run() does nothing; the work is in
            // pollDevices.
            super.run();

            pollDevices();
        }
    }

    /**
     * Runs on hintAnimHandler because it changes views, though the poll thread calls it. With
     * devices it shows the found text, hides the search controls, decides whether they are linked
     * and shows the add controls when they are not. Without devices it advances the timeout
     * counter and may schedule a tip. The parts that need searchThread are skipped once onPause
     * has nulled it.
     */
    private void showDeviceCount(int count, boolean timeout) {
        hintAnimHandler.post(new Runnable() {
            @Override
            public void run() {

                if (count > 0) {
                    String szFound = SkinResources.getString("adddevice_Found____devices");

                    // Exactly one device uses the singular text; the count fills the placeholder,
                    // for example 3 with the plural text.
                    if (count == 1)
                        szFound = SkinResources.getString("adddevice_Found____device");

                    szFound = String.format(szFound, count);

                    searchResultsView.setText(szFound);
                    searchResultsView.setVisibility(View.VISIBLE);

                    if (searchThread != null) {

                        if (radar != null) {
                            List<DeviceItem> devlist = DeviceManager.getInstance().getDevices();
                            radar.setCountOfDevices(devlist);
                        }

                        addDeviceButton.setVisibility(View.INVISIBLE);

                        if (AppConfig.showDirectModeButton == true) {

                            if (directButton != null) {
                                directButton.setVisibility(View.GONE);
                            }
                        }

                        statusView.setVisibility(View.INVISIBLE);

                        setHintVisibility(View.INVISIBLE);

                        // For a single device the result is recomputed below from that device's
                        // own address.
                        boolean linkStatus = isLinkedToNetwork();

                        if (count == 1) {

                            DeviceItem device = null;
                            List<DeviceItem> deviceItemList = DeviceManager.getInstance()
                                    .getDevices();
                            // The list can be null or empty by the time the runnable runs, which
                            // leaves device null and linkStatus unchanged.
                            if (deviceItemList != null && deviceItemList.size() > 0) {
                                device = deviceItemList.get(0);
                            }

                            // a single device that has an address counts as linked
                            if (device != null && !(TextUtils.equals(
                                    device.devStatus.eth2, "0.0.0.0") && !AppConfig.showDirectModeButton)) {
                                linkStatus = true;
                            }
                        }

                        // Not linked: the add and direct buttons and the not-connected message are
                        // shown. The message wording and the button label follow the DirectEz3
                        // style.
                        if (!linkStatus) {

                            if (addDeviceButton != null) {
                                addDeviceButton.setVisibility(View.VISIBLE);
                            }

                            if (AppConfig.showDirectModeButton == true) {

                                if (directButton != null) {
                                    directButton.setVisibility(View.VISIBLE);
                                }
                            }

                            if (noInternetView != null) {
                                if (AppConfig.useDirectEz3Style) {

                                    noInternetView.setText(SkinResources.getString(
                                            "adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click____Connect____to_connect_it_to_network_"));

                                    noInternetView.setTextColor(ThemeColors.warningTextColor);

                                    addDeviceButton.setText(SkinResources.getString("adddevice_Connect"));
                                } else {
                                    noInternetView.setText(SkinResources.getString(
                                            "adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click__Add_Device__to_connect_it_to_network_"));

                                    addDeviceButton.setText(SkinResources.getString("adddevice_Add_Device"));
                                }
                                noInternetView.setVisibility(View.VISIBLE);
                            }
                        } else {

                            if (noInternetView != null) {
                                noInternetView.setText("");
                                noInternetView.setVisibility(View.INVISIBLE);
                            }
                        }


                        // The first poll with devices only updates the view; from the second on, a
                        // linked result closes the page.
                        if (searchThread.isRepeatedCheck() == true) {
                            if (getActivity() == null) {
                                return;
                            }

                            if (linkStatus == true) {

                                closeSearchPage();
                            }
                        }
                    }

                    // A timed-out report with devices closes the page whatever the link state.
                    if (timeout == true) {

                        closeSearchPage();
                    }
                    // Devices were found, so any pending tip on the shared delay handler is
                    // dropped.
                    delayHandler.removeCallbacksAndMessages(null);
                } else {

                    if (searchThread != null) {

                        // After ten empty polls the found text is cleared and the add controls are
                        // shown again. isTimedOut advances its counter on every empty poll, so
                        // this repeats on each later empty poll.
                        if (searchThread.isTimedOut() == true) {

                            searchResultsView.setText("");
                            searchResultsView.setVisibility(View.INVISIBLE);
                            updateSearchState(true);

                            if (noInternetView != null) {
                                noInternetView.setText("");
                                noInternetView.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (tipShown == true)
                            return;

                        // From the fourth empty poll, when the second check here does not return
                        // true and setup is not complete, the tip is scheduled 1200 ms later on
                        // the shared delay handler.
                        if (searchThread.getPollCount() >= 4 && l.b().a() != true) {

                            if (SetupFlowState.SetupFlowStateHolder.isCompleted() == true) {
                                return;
                            }

                            tipShown = true;
                            delayHandler.removeCallbacksAndMessages(null);
                            delayHandler.postDelayed(() -> {

                                // A device that showed up in the meantime cancels the tip.
                                if (getDeviceCount() > 0) {

                                    delayHandler.removeCallbacksAndMessages(null);
                                    return;
                                }

                                // The smart hub tip is shown when the capability is supported, and
                                // the control-failure tip otherwise.
                                if (DeviceCapabilities.SmartHubCapability.isSupported()) {
                                    showSmartHubTips();
                                } else {
                                    showGetCtrlFailTips();
                                }
                            }, 1200);
                        }
                    } else {

                        searchResultsView.setText("");
                        searchResultsView.setVisibility(View.INVISIBLE);
                    }

                    // A timed-out empty report shows the add controls.
                    if (timeout == true) {
                        updateSearchState(true);
                    }
                }
            }
        });
    }

    /**
     * Applies the given visibility to the Wi-Fi hint view, but forces it invisible whenever
     * showWifiHint is off.
     */
    private void setHintVisibility(int visibility) {
        if (varoWifiHintView != null) {

            if (AppConfig.showWifiHint == false) {
                varoWifiHintView.setVisibility(View.INVISIBLE);
            } else {
                varoWifiHintView.setVisibility(visibility);
            }
        }
    }


    private void onViewsReady() {
    }
}
