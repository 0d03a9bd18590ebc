/*
 * Lists BLE devices found by scanning, lets the user pick one and starts Wi-Fi setup of that
 * device over BLE. initViews replays any devices handed in through setDeviceList and starts a
 * scan. Each result goes through addScannedDevice, which merges it by MAC or key into the
 * adapter's list, drops entries older than 90 s and selects the first entry when nothing is
 * selected. Tapping setup checks the phone's Wi-Fi and connects through BleManager with
 * bleCallback. On success the code either builds an ApItem from the phone's SSID, or after 1.5 s
 * uses saved AP info or asks the device for its AP list. proceedWithApItem, guarded by the
 * navigated flag, then opens the next page, while UI updates go through uiHandler message codes on
 * the main looper.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ble.core.model.BleDevice;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.BleConnectCallback;
import com.lp.ble.manager.BleManager;
import com.lp.ble.manager.BleScanCallback;
import com.lp.ble.manager.ApListCallback;
import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.device.apinfo.ApInfoStore;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.adapter.DeviceAdapter;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model.APItemInfo;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自动配网——绑定配网，选择蓝牙设备
 */
public class FragBLELink3DeviceList extends FragBLELink3Base {
    TextView            labelText;
    RecyclerView        recyclerView;
    Button setupButton;
    RefreshLayout refreshLayout;

    DeviceAdapter       deviceAdapter;
    /**
     * Device the setup button acts on. It is set by a tap or by auto-selection of the first item,
     * replaced when a scan reports a device with the same MAC or key, and cleared when its entry
     * goes stale or the list is reset.
     */
    private BleDevice selectedDevice = null;
    /**
     * Devices handed in through setDeviceList. initViews feeds each one into addScannedDevice, so
     * a list set after the view is created is never shown.
     */
    List<BleDevice> deviceList = new ArrayList<>();
    /**
     * Keyed by the normalized MAC for MAC-identified devices and by getKey otherwise; cleared
     * together with the adapter.
     */
    private ConcurrentHashMap<String, BleDevice> devicesByAddress = new ConcurrentHashMap<>();
    /**
     * Last AP list received from the device; passed on to the password and network-select pages.
     */
    private List<ApItem> apItems = new ArrayList<>();
    /**
     * Set on a tap together with lastSelectTime. addScannedDevice holds back list replacement for
     * 1500 ms after a tap, and onPause clears the flag.
     */
    private boolean selectionMade = false;
    private long lastSelectTime = 0;
    /**
     * Kept apart from uiHandler, so onPause's removeCallbacksAndMessages does not cancel the
     * delayed AP-list request; the posted task checks getActivity() itself.
     */
    private Handler timerHandler = new Handler();

    /**
     * Every UI change is posted here by numeric code so it runs on the main looper whatever thread
     * the BLE callbacks use: 2 restyles the setup button, 4 and 5 enable and disable it, 6 redraws
     * the list.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 ends the refresh spinner, queues a button refresh and then calls the
                // inherited onBluetoothEnabled.
                case 1:
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    uiHandler.sendEmptyMessage(2);
                    onBluetoothEnabled();
                    break;
                case 2: //refresh setup button.
                    refreshSetupButton();
                    break;
                case 3:
                    break;
                case 4: // enable setup button
                    setupButton.setEnabled(true);
                    break;
                case 5: // disable setup button
                    setupButton.setEnabled(false);
                    break;

                case 6: //refresh device list.
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Connection outcomes for the selected device. Each failure or disconnect hides the loading
     * dialog and re-enables the setup button that the click disabled; success moves on to choosing
     * a network.
     */
    BleConnectCallback bleCallback = new BleConnectCallback() {
        @Override
        public void onStartConnect() {

        }

        @Override
        public void onFailed(int code, String msg) {
            AppLogger.info("BLE-SETUP", tag + " onFailed: " + msg);
            uiHandler.sendEmptyMessage(4);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onConnectFail(Exception exception) {
            AppLogger.info("BLE-SETUP", tag + " onConnectFail： " + exception.getLocalizedMessage());
            uiHandler.sendEmptyMessage(4);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status) {
            AppLogger.info("BLE-SETUP", tag + " onConnectSuccess");
            // The next step needs a live connection, so it starts only here and never from the
            // click itself.
            requestLocationPermission();
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BluetoothGatt gatt, int status) {
            AppLogger.info("BLE-SETUP", tag + " onDisConnected");
            uiHandler.sendEmptyMessage(4);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Counts consecutive AP-list failures and is reset on success. Starting from 0, the check "<=
     * 3" passes for 0, 1, 2 and 3, so four retries run and the fifth failure gives up.
     */
    private int retryCount = 0;
    ApListCallback wifiListCallback = new ApListCallback() {
        @Override
        public void onFailed(Exception e) {
            AppLogger.info("BLE-SETUP", tag + " getWiFiList onFailed: " + e.getLocalizedMessage());
            if (retryCount <= 3) {
                retryCount++;
                try {
                    // Blocks the thread that delivered the callback for 500 ms before the next
                    // request.
                    Thread.sleep(500);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                applyBackground();
                return;
            }
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            // After the retries are used up, navigation continues with no AP item, which opens the
            // password page and then the network-select page. Only when the handler or activity is
            // missing is the button re-enabled instead.
            if (uiHandler != null && getActivity() != null) {
                uiHandler.post(() -> {
                    proceedWithApItem(null);
                });
                return;
            }
            uiHandler.sendEmptyMessage(4);
        }

        @Override
        public void onSuccess(final List<ApItem> apItems) {
            retryCount = 0;
            AppLogger.info("BLE-SETUP", tag + " getWiFiList onSuccess " + (apItems != null ? apItems.size() : 0));
            // The list arrives off the main thread, so the field write and the page change are
            // posted to uiHandler.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragBLELink3DeviceList.this.apItems = apItems;
                    // May be null when the phone's SSID is missing from the list;
                    // proceedWithApItem then also opens network selection.
                    ApItem apItem = findCurrentWifiItem(apItems);
                    BleManager.getInstance().stopScan();
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    proceedWithApItem(apItem);
                }
            });
        }
    };

    /**
     * Set by onDeviceFound; the 15 s loading timeout in startBleScan only hides the dialog when no
     * device was found.
     */
    boolean scanResultFound = false;
    /**
     * True from the start of a connection until navigation or a new scan. While it is set, the
     * scan callbacks leave the connect spinner up.
     */
    boolean connecting = false;
    /**
     * Makes proceedWithApItem act once per scan session; startBleScan resets it.
     */
    boolean navigated = false;

    /**
     * Gatekeeper for the setup button. Wi-Fi counts as on when WifiManager reports it enabled, or
     * when allowSetupWithoutWifi is set and a network is available. Otherwise the no-Wi-Fi page is
     * pushed and nothing connects.
     */
    private void requestBluetoothEnable() {
        boolean isWiFiOpen = false;
        WifiManager wifiManager = (WifiManager) WAApplication.appInstance.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            isWiFiOpen = true;
        }
        if (AppConfig.allowSetupWithoutWifi && NetworkUtils2.isNetworkAvailable() && NetworkUtils2.isNetworkAvailable()) {
            isWiFiOpen = true;
        }
        if (!isWiFiOpen) {
            if (AppConfig.useEasyLinkNoWifiPage) {
                FragBLELink3NoWiFi fragment = new FragBLELink3NoWiFi();
                ((LinkDeviceAddActivity)getActivity()).showFragment(fragment, true);
            } else {
                FragBLELink3NoWiFi fragment = new FragBLELink3NoWiFi();
                ((LinkDeviceAddActivity)getActivity()).showFragment(fragment, true);
            }
            return;
        }
        if (selectedDevice == null) {
            AppLogger.info("BLE-SETUP", tag + "找不到这个设备");
            return;
        }

        AppLogger.info("BLE-SETUP", tag + " Selected BluetoothDevice: " + selectedDevice.getName() + ", " + selectedDevice.getDevice().getAddress());
        initBluetoothAdapter();
    }
    /**
     * Clears every pending uiHandler message first, including the 15 s scan-loading timeout. It
     * then shows a loading dialog with a 50 s fallback that hides it if no callback does.
     */
    private void initBluetoothAdapter() {
        connecting = true;
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        WAApplication.appInstance.showLoading(getActivity(), true, null);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 50000);
        AppLogger.info("BLE-SETUP", tag + " onStartConnect");
        if (AppConfig.useBleConnectManager) {
            BleManager.getInstance().connect(selectedDevice, bleCallback);
        } else {
            BleManager.getInstance().connect(selectedDevice, bleCallback);
        }
    }

    private void requestLocationPermission() {
        // Taken only for devices that neither identify by MAC nor support listing networks. All
        // other devices go on to applyBackground after a 1500 ms delay.
        if (selectedDevice != null && !selectedDevice.isMacIdentified() && !selectedDevice.isWifiListSupported()) {
            // Use the phone's current network instead of asking the device for its list
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            ApItem apItem = new ApItem();
            apItem.setSsid(WiFiUtils.getCurrentSsid());
            apItem.setDisplaySSID(WiFiUtils.getCurrentSsid());
            proceedWithApItem(apItem);
            return;
        }

        AppLogger.info("BLE-SETUP", tag + " getWiFiList++");
        timerHandler.postDelayed(()->{
            // The fragment may have been detached during the delay; without this check
            // getActivity() would be null in the page calls.
            if (getActivity() == null)
                return;
            applyBackground();
        }, 1500);
    }

    /**
     * Used both for the first AP-list request and for each retry from wifiListCallback.onFailed.
     */
    private void applyBackground() {
        if (AppConfig.useSavedApInfo) { // 使用已保存的当前网络信息
            String tmpCurrWiFiSSID = WiFiUtils.getCurrentSsid();
            APItemInfo itemInfo = ApInfoStore.findBySsid(tmpCurrWiFiSSID);
            AppLogger.debug("BLE-SETUP", tag + ":" + "getWiFiList:ssid=" + tmpCurrWiFiSSID + ", apInfo=" + itemInfo);
            // A stored entry for the current SSID skips both the AP list and the password page.
            if (itemInfo != null) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                connectWithApInfo(itemInfo);
                return;
            }
        }

        // Either way the result arrives in wifiListCallback.
        if (AppConfig.useBleConnectManager) {
            BleManager.getInstance().getApList(wifiListCallback);
        } else {
            BleManager.getInstance().getApList(wifiListCallback);
        }
    }

    /**
     * Pushes the password page for the selected device with the last AP list; the chosen AP
     * travels through the activity's setSelectedApItem.
     */
    private void showPasswordPage() {
        FragBLELink3InputPWD fragment = new FragBLELink3InputPWD();
        fragment.setBluetoothDevice(selectedDevice);
        fragment.setApItems(apItems);
        ((LinkDeviceAddActivity)getActivity()).showFragment(fragment, true);
    }

    private void showSelectNetworkPage() {
        FragBLELink3SelectNetwork fragment = new FragBLELink3SelectNetwork();
        // An empty selected SSID leaves the choice to the user.
        fragment.setSelectedSsid("");
        fragment.setBluetoothDevice(selectedDevice);
        fragment.setApItems(apItems);
        ((LinkDeviceAddActivity) getActivity()).showFragment(fragment, true);
    }

    /**
     * Ties the button to the adapter selection: position -1 disables it and passes the secondary
     * color for both tint states, while any selection enables it and tints from gradient start to
     * secondary.
     */
    private void refreshSetupButton() {
        if (null == deviceAdapter)
            return;
        int color1 = ThemeColors.buttonGradientStart;
        int color2 = ThemeColors.buttonSecondaryColor;
        if (deviceAdapter.getSelectedPosition() == -1) {
            setupButton.setEnabled(false);
            color1 = ThemeColors.buttonSecondaryColor;
        } else {
            setupButton.setEnabled(true);
        }
        ColorStateList csl = null;
        Drawable drawable = null;
        csl = SkinResources.createColorStateList(color1, color2);
        // The drawable is wrapped before tinting; setBounds uses its minimum size so the
        // background has a defined size.
        drawable = SkinResources.wrapDrawable(WAApplication.resourcesHolder.getDrawable(R.drawable.btn_background));
        if (csl != null) {
            drawable = SkinResources.tintDrawable(drawable, csl);
        }
        if (drawable != null && setupButton != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setupButton.setBackground(drawable);
            setupButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * Applies the default enabled-button tint and the label color when the skin refreshes;
     * refreshSetupButton later overrides the tint by selection.
     */
    private void applySkinColors() {
        if (labelText != null) {
            labelText.setTextColor(ThemeColors.textColorPrimary);
        }

        ColorStateList csl = null;
        Drawable drawable = null;
        csl = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonSecondaryColor);
        drawable = SkinResources.wrapDrawable(this.getResources().getDrawable(R.drawable.btn_background));
        if (csl != null) {
            drawable = SkinResources.tintDrawable(drawable, csl);
        }
        if (drawable != null && setupButton != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setupButton.setBackground(drawable);
            setupButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // Stops the scan and empties the selection, map and adapter before leaving.
        checkBluetoothAndStart();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Leaves the flow entirely when devices already exist; otherwise goes back to the device
        // search step.
        if (DeviceManager.getInstance().hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }

        } else {
            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Requires deviceAdapter from initViews, which is why onCreateView calls initViews before
        // bindListeners.
        deviceAdapter.setListener(new DeviceAdapter.OnDeviceSelectListener() {
            @Override
            public void onSelected(BleDevice bluetoothDevice, int position) {
                selectionMade = true;
                lastSelectTime = System.currentTimeMillis();
                selectedDevice = bluetoothDevice;
                deviceAdapter.setSelectedPosition(position);
                // Redraws the list before restyling the button, so the highlight and button state
                // change together.
                uiHandler.sendEmptyMessage(6);
                uiHandler.sendEmptyMessage(2);
            }
        });
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once to block repeated taps; the failure callbacks re-enable it.
                setupButton.setEnabled(false);
                requestBluetoothEnable();
            }
        });
    }

    @Override
    public void refreshView() {
        super.refreshView();
        applyCommonStyle(rootView);
        applySkinColors();
    }

    @Override
    public void initViews() {
        super.initViews();
        labelText = rootView.findViewById(R.id.tv_label1);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        setupButton = rootView.findViewById(R.id.btn_setup);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh stays off; the layout serves only as a spinner that message code 1
        // stops.
        refreshLayout.setEnabled(false);

        // strings
        setupButton.setText(SkinResources.getString("newadddevice_Setup_this_device"));

        deviceAdapter = new DeviceAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(deviceAdapter);

        // from super:
        setTitle(rootView, SkinResources.getString("newadddevice_Device_setup"));
        if (labelText != null) {

            String format = SkinResources.getString("newadddevice_We_found_new___");
            String deviceName = SkinResources.getString("title_dev_add");
            String labelString = String.format(format, deviceName);
            // A dedicated skin string replaces the formatted default when useDefaultFoundLabel is
            // off and the string exists.
            if (!AppConfig.useDefaultFoundLabel && SkinResources.hasString("newadddevice_We_found_new_Device")) {
                labelString = SkinResources.getString("newadddevice_We_found_new_Device");
            }
            labelText.setText(labelString);
        }
        setNextVisibleFlag(rootView, false);
        setTitleVisible(rootView, true);
        setPrevVisibleFlag(rootView, true);
        // Cleared before the replay so that addScannedDevice auto-selects the first replayed
        // device.
        selectedDevice = null;
        if (deviceList != null)
            for (int i=0; i<deviceList.size(); i++)
                addScannedDevice(deviceList.get(i));
        // Neither clears the replayed entries nor shows a loading dialog.
        startBleScan(false, false);
    }

    @Override
    public void applyFonts() {
        LPFontUtils.getInstance().applyTextType(labelText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(setupButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
    }

    /**
     * Despite the flow it sits in, only stops scanning and resets the selection, the address map
     * and the adapter.
     */
    public void checkBluetoothAndStart() {
        BleManager.getInstance().stopScan();
        selectedDevice = null;
        if (devicesByAddress != null)
            devicesByAddress.clear();
        if (deviceAdapter != null)
            deviceAdapter.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate runs; every log line in this file prefixes it.
        tag = "FragBLELink3DeviceList";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before initViews looks them up, and the listeners need the adapter that
        // initViews creates.
        rootView = inflater.inflate(R.layout.frag_blelink3_devicelist, null);
        initViews();
        bindListeners();
        refreshView();
        setupStepListeners(rootView);
        applyFonts();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes all pending uiHandler work, including the loading timeouts, so none of it runs
        // while paused.
        selectionMade = false;
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the button with the adapter selection, because the disable message may have
        // been dropped by onPause.
        refreshSetupButton();
    }

    /**
     * Returns the first AP whose SSID matches the phone's current SSID after both pass through
     * normalize and decode. An empty or null list, or a null current SSID, yields null.
     */
    private ApItem findCurrentWifiItem(final List<ApItem> apItemList) {
        if (apItemList != null && apItemList.size() > 0) {
            String tmpCurrWiFiSSID = WiFiUtils.getCurrentSsid();
            AppLogger.info("BLE-SETUP", tag + " tmpCurrWiFiSSID: " + tmpCurrWiFiSSID);
            for (ApItem ap : apItemList) {
                String apItemSSID = SsidUtils.normalize(ap.getSsid());
                AppLogger.info("BLE-SETUP", tag + " apItem step dst ssid: " + apItemSSID);
                if (tmpCurrWiFiSSID == null) {
                    continue;
                }
                if (SsidUtils.decode(SsidUtils.normalize(tmpCurrWiFiSSID)).equals(SsidUtils.decode(apItemSSID))) {
                    return ap;
                }
            }
        }
        return null;
    }

    // 超过1分30秒视为已失效蓝牙设备
    private ArrayList<BLE3BluetoothItem> filterStaleDevices(List<BLE3BluetoothItem> devices) {
        // Example: an item stamped 100 s ago gives 100000 ms, which is not below 90000, so it is
        // dropped. If it holds the selected device, the selection is cleared so auto-selection can
        // pick another.
        ArrayList<BLE3BluetoothItem> ret = new ArrayList<>();
        if (null == devices) {
            return ret;
        }
        for (BLE3BluetoothItem item : devices) {
            if (System.currentTimeMillis() - item.time < 90 * 1000) {
                ret.add(item);
            } else {
                if (selectedDevice != null && selectedDevice.getKey().equals(item.bluetoothDevice.getKey())) {
                    selectedDevice = null;
                }
            }
        }
        return ret;
    }

    /**
     * Must be called before the view is created; see initViews.
     */
    public void setDeviceList(List<BleDevice> list) {
        deviceList = list;
    }

    /**
     * Goes straight to the connecting page with the saved SSID and password, skipping password
     * entry.
     */
    private void connectWithApInfo(APItemInfo itemInfo) {
        if (null == itemInfo)
            return;

        ApItem apItem = itemInfo.getApItem();

        FragBLELink3Connecting fragment = new FragBLELink3Connecting();
        fragment.setConnection(selectedDevice);
        fragment.setSsidAndPassword(apItem.getSsid(), itemInfo.getPassword());
        fragment.setApItem(apItem);

        ((LinkDeviceAddActivity)getActivity()).showFragment(fragment, true);

    }

    private void proceedWithApItem(ApItem apItem)
    {
        // Connection success, AP-list success and retry exhaustion can each reach here, and only
        // the first of them navigates.
        if (navigated)
            return;
        navigated = true;
        scanResultFound = false;
        connecting = false;
        // With no matched AP the password page is pushed first and the network-select page on top
        // of it.
        if (apItem == null) {
            showPasswordPage();
            showSelectNetworkPage();
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).setSelectedApItem(apItem);
        showPasswordPage();
    }

    /**
     * bContinuousSearch empties the list before scanning. loading shows a search dialog that a 15
     * s timer hides only if no device has been found by then.
     */
    public void startBleScan(boolean bContinuousSearch, boolean loading) {
        if (bContinuousSearch) {
            if (devicesByAddress != null)
                devicesByAddress.clear();
            if (deviceAdapter != null)
                deviceAdapter.clear();
        }
        if (loading) {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("search_Searching"));
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!scanResultFound) {
                        WAApplication.appInstance.showLoading(getActivity(), false, "");
                    }
                }
            }, 15 * 1000);
        }

        AppLogger.info("BLE-SETUP", tag + " start scan ble...");
        // Resets the session flags so that a new scan can navigate again.
        scanResultFound = false;
        connecting = false;
        navigated = false;
        BleManager.getInstance().startScan(new BleScanCallback() {
            @Override
            public void onScanFinished() {
                // While a connection is running, the loading dialog belongs to it, so scan events
                // leave it up.
                if (!connecting)
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.info("BLE-SETUP", tag + "ble link scan finished.");
            }

            @Override
            public void onDeviceFound(BleDevice bleDevice) {
                scanResultFound = true;
                if (!connecting)
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.info("BLE-SETUP", tag +  " ble scan result add: " + bleDevice.getName() + ", mac: " + SsidUtils.normalize(bleDevice.getMac()));
                addScannedDevice(bleDevice);
            }
        });
    }

    /**
     * Merges one scan result into the adapter's items. Nameless devices are ignored, matching
     * entries are refreshed in place and new ones are appended with a timestamp.
     */
    private void addScannedDevice(BleDevice bluetoothDevice) {
        ArrayList<BLE3BluetoothItem> lstDevices = deviceAdapter.getDevices();
        if (lstDevices == null) {
            lstDevices = new ArrayList<>();
        }

        String deviceMac = SsidUtils.normalize(bluetoothDevice.getMac());
        if (StringUtils.isEmpty(bluetoothDevice.getName())) {
            return;
        }
        boolean add = true;
        // MAC-identified devices are matched on the normalized MAC, all others on getKey; the same
        // choice picks the key used in devicesByAddress.
        boolean rescan = bluetoothDevice.isMacIdentified();
        for (int i=0; i<lstDevices.size(); i++) {
            BleDevice device = (lstDevices.get(i)).bluetoothDevice;
            String mac = SsidUtils.normalize(device.getMac());
            if (rescan) {
                if (mac.equals(deviceMac)) {
                    lstDevices.get(i).bluetoothDevice = bluetoothDevice;
                    lstDevices.get(i).time = System.currentTimeMillis();
                    // Refreshing the timestamp keeps a re-reported device from being dropped by
                    // the 90 s filter.
                    lstDevices.set(i, lstDevices.get(i));
                    add = false;
                    break;
                } else if (selectedDevice != null && SsidUtils.normalize(selectedDevice.getMac()).equals(deviceMac)) {
                    selectedDevice = bluetoothDevice;
                }
            } else {
                if (bluetoothDevice.getKey().equals(device.getKey())) {
                    lstDevices.get(i).bluetoothDevice = bluetoothDevice;
                    lstDevices.get(i).time = System.currentTimeMillis();
                    lstDevices.set(i, lstDevices.get(i));
                    add = false;
                    break;
                } else if (selectedDevice != null && selectedDevice.getKey().equals(bluetoothDevice.getKey())) {
                    selectedDevice = bluetoothDevice;
                }
            }
        }
        if (add) {
            BLE3BluetoothItem item1 = new BLE3BluetoothItem();
            item1.bluetoothDevice = bluetoothDevice;
            item1.time = System.currentTimeMillis();
            lstDevices.add(item1);
            if (rescan) {
                devicesByAddress.put(deviceMac, bluetoothDevice);
            } else {
                devicesByAddress.put(bluetoothDevice.getKey(), bluetoothDevice);
            }
            AppLogger.info("BLE-SETUP", tag + " ble scan result add: " + bluetoothDevice.getName() + ",Mac: " + deviceMac);
        }
        ArrayList<BLE3BluetoothItem> items = filterStaleDevices(lstDevices);
        // Only new devices replace the adapter's list. Example: after a tap at time t, a device
        // arriving at t+1000 is held back, while one at t+2000 is shown and clears selectionMade.
        if ((!selectionMade || System.currentTimeMillis() - lastSelectTime >= 1500) && add) {
            selectionMade = false;
            deviceAdapter.setDevices(items);
            uiHandler.sendEmptyMessage(6);
        }
        // 没有选中的设备就选中第一个
        if (selectedDevice == null && items != null && items.size() > 0) {
            selectedDevice = items.get(0).bluetoothDevice;
            // When the branch above was skipped, position 0 refers to whatever list the adapter
            // currently holds.
            deviceAdapter.setSelectedPosition(0);
            uiHandler.sendEmptyMessage(2);
            uiHandler.sendEmptyMessage(6);
        }
    }
}
