package com.galsaza.view.pagesmsccontent.easylink;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.R;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEList;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3NoWiFi;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3PowerOn;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3SearchBLE;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectAlmostDone_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectConnectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectChooseNewwork;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3IntentWiFiPassword;
import com.galsaza.view.pagesmsccontent.easylink.directez3.FragDirectEZ3SelectDevice;
import com.galsaza.view.pagesmsccontent.easylink.directez4.FragDirectEZ4ConnectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.directez4.FragDirectEZ4Connecting;
import com.galsaza.view.pagesmsccontent.easylink.directez4.FragDirectEZ4EnterPassword;
import com.galsaza.view.pagesmsccontent.easylink.directez4.FragDirectEZ4WiFiList;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkConfig;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasySpeakerNotice;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.BTSmartHubTips;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNetWorkConfig;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewConnectNetwork;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.GetControlFailTips;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSearchDevices;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSuccess;
import com.galsaza.app.WAApplication;
import com.lp.ble.manager.ApItem;

/**
 * Host of the add-speaker wizard. It shows one step (a page) at a time in its content frame;
 * the pages move on by step (showStep) or by handing over the next page (showFragment). What the
 * user picks on the way (the speaker's own hotspot, the home network and its password, the
 * speaker once it is online) is kept here for the later pages.
 */
public class LinkDeviceAddActivity extends FragmentActivity {

    /** The steps of the wizard; each one opens its page. */
    public enum STEPLINK {
        LINK_DEVICES_SEARCH, LINK_NOWIFI, LINK_INPUT_PWD, LINK_2P4G, LINK_SPEAKER_COMPATIBLE,
        LINK_STEP_WPS, LINK_RETRY, LINK_SUCCESS, LINK_DEVICES_SETTING, LINK_NETWORK_CONFIG,
        LINK_DEVICES_ADDED, LINK_DEVICES_ADD_STEP1, LINK_GET_CTRL_FAIL_TIPS, LINK_BT_SMART_HUB_TIPS,
        LINK_BAIDU_LOGIN_READY,
        LINK_NEW_STEP_WPS, LINK_NEW_RETRY, LINK_NEW_SUCCESS,
        LINK_BLE_WPS, LINK_BLE3_WPS, LINK_BLE3_SEARCH, LINK_BLE3_POWERON,
        LINK_DIRECT_SELECT_DEVICE, LINK_DIRECT_DEVICE_LIST, LINK_DIRECT_CHOOSE_NETWORK,
        LINK_DIRECT_ALMOST_DONE, LINK_DIRECT_CONNECT_SUCCESS, LINK_DIRECT_CONNECT_FAILED,
        LINK_DIRECT_SUCCESS, LINK_DIRECT_FAILED,
        LINK_DIRECTEZ3_CHOOSE_APLIST, LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD, LINK_DIRECTEZ3_CONNECTING,
        LINK_DIRECTEZ4_CHOOSE_APLIST, LINK_DIRECTEZ4_INPUT_WIFI_PASSWORD, LINK_DIRECTEZ4_CONNECTING,
        LINK_DIRECTEZ4_SUCCESS, LINK_DIRECTEZ4_CONNECT_FAILED,
        LINK_IOT_ADD_SUCCESS, LINK_IOT_ADD_FAILED
    }

    /** The home network picked for the speaker. */
    public static ApInfo selectedAp;
    /** The phone's scan result of the network picked, whose saved configuration is removed after setup. */
    public static ScanResult selectedScanResult;
    /** The Wi-Fi the phone was on before it moved to the speaker's hotspot. */
    public static WifiInfo lastWifiInfo;
    /** The speaker's own hotspot, which the phone must be on for the direct setup. */
    public static String deviceApSsid = "";
    /** The network the phone was on when the speaker's hotspot was found. */
    public static String phoneConnectedAp;
    /** The speaker's address on the home network once it has joined. */
    public static String deviceIp;

    public static SpeakerSelectModeItem selectedSpeakerItem;
    public static int selectedSpeakerIndex = -1;
    public static String selectedSpeakerName;
    public static int speakerImageIndex;
    public static boolean isSpeakerSelectMode;
    public static boolean speakerSelectVisited;

    public static boolean linkSuccess;
    /** 1 once the direct setup has succeeded, -1 once its success page has been left. */
    public static int linkStatus;
    /** The firmware check while setting up: 1 an upgrade runs, 0 none is needed, -1 unknown. */
    public static int updateStatus = -1;
    public static boolean isFromDeviceSearch;
    public static boolean hasAddedDevices;
    public static boolean isBleSearching;
    /** Bluetooth still has to be started once the location permission is there. */
    public static boolean shouldInitBluetooth = true;
    public static boolean permissionRequested;
    public static boolean restartWait;
    public static boolean waitingForPhone;
    public static boolean needUploadFirmwareLog;

    /** The speaker's name, shown on the pages after it joins the network. */
    public String deviceName;
    /** The password of the home network picked. */
    public String wifiPassword;

    /** Whether the pages are drawn under a see-through status bar. */
    private static boolean translucentStatus;

    private DeviceItem linkedDevice;
    private ApItem selectedApItem;
    private String lastGoodSsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_link_device_add);
        translucentStatus = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        lastGoodSsid = WAApplication.normalizeSsid(wifi.getConnectionInfo().getSSID());
        if (WiFiUtils.INSTANCE.isZentaliaAp()) {
            // the phone is on a speaker's own hotspot: the direct setup pages keep it there
            deviceApSsid = lastGoodSsid;
        }
        if (savedInstanceState == null) {
            if ("no wifi".equals(getIntent().getStringExtra("LinkLoader"))) {
                showStep(STEPLINK.LINK_NOWIFI, false);
            } else {
                showStep(STEPLINK.LINK_DEVICES_SEARCH, false);
            }
        }
    }

    public void showStep(STEPLINK step) {
        showStep(step, true);
    }

    public void showStep(STEPLINK step, boolean addToBackStack) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // pages waiting on a worker thread move on from there: the page is made on the main thread
            runOnUiThread(() -> showStep(step, addToBackStack));
            return;
        }
        Fragment page = stepPage(step);
        if (page != null) {
            showFragment(page, addToBackStack);
        }
    }

    /** The page of each step. */
    private Fragment stepPage(STEPLINK step) {
        switch (step) {
            case LINK_BLE3_SEARCH:
                return new FragBLELink3SearchBLE();
            case LINK_BLE_WPS:
                return new FragBLEList();
            case LINK_BLE3_POWERON:
                return new FragBLELink3PowerOn();
            case LINK_NOWIFI:
                return new FragBLELink3NoWiFi();
            case LINK_DIRECT_CONNECT_SUCCESS:
                return new FragDirectConnectSuccess();
            case LINK_DIRECT_SELECT_DEVICE:
                return new FragDirectEZ3SelectDevice();
            case LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD:
                return new FragDirectEZ3IntentWiFiPassword();
            // the EZ3 steps' network list and connecting are the EZ4 pages (which draw the EZ3 layout)
            case LINK_DIRECTEZ3_CHOOSE_APLIST:
                return new FragDirectEZ4WiFiList();
            case LINK_DIRECTEZ3_CONNECTING:
                return new FragDirectEZ4Connecting();
            case LINK_DEVICES_SEARCH:
                return new FragEasyLinkNewSearchDevices();
            case LINK_DEVICES_SETTING:
                return new FragEasyLinkNewConnectNetwork();
            case LINK_GET_CTRL_FAIL_TIPS:
                return new GetControlFailTips();
            case LINK_BT_SMART_HUB_TIPS:
                return new BTSmartHubTips();
            case LINK_SUCCESS:
            case LINK_NEW_SUCCESS:
            case LINK_DIRECT_SUCCESS:
                return new FragEasyLinkNewSuccess();
            case LINK_NETWORK_CONFIG:
                FragEasyLinkNetWorkConfig config = new FragEasyLinkNetWorkConfig();
                // the step is opened to send the network picked to the speaker
                config.setConnectPending(true);
                return config;
            case LINK_DIRECTEZ4_CONNECTING:
                return new FragDirectEZ4Connecting();
            case LINK_DIRECTEZ4_SUCCESS:
                return new FragDirectEZ4ConnectSuccess();
            case LINK_DIRECT_CHOOSE_NETWORK:
                return new FragDirectChooseNewwork();
            case LINK_DIRECT_ALMOST_DONE:
                return new FragDirectAlmostDone_Android_O();
            case LINK_SPEAKER_COMPATIBLE:
                return new FragEasySpeakerNotice();
            case LINK_INPUT_PWD:
            // a failed link goes back to the password step to try again
            case LINK_RETRY:
                return new FragEasyLinkConfig();
            case LINK_DIRECTEZ4_CHOOSE_APLIST:
                return new FragDirectEZ4WiFiList();
            case LINK_DIRECTEZ4_INPUT_WIFI_PASSWORD:
                return new FragDirectEZ4EnterPassword();
            default:
                return null;
        }
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.vlink_add_frame, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /** Whether a page's header has to move down out from under the status bar. */
    public static boolean needTranslateHeaderMenu() {
        return translucentStatus;
    }

    /** Moves a page's header down by the status bar's height. */
    public static void translateHeaderMenu(View header) {
        int id = header.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? header.getResources().getDimensionPixelSize(id) : 0;
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + height, header.getPaddingRight(), header.getPaddingBottom());
    }

    /** Clears what an earlier attempt left, before a new one starts. */
    public void prepareStep() {
        linkSuccess = false;
        linkStatus = 0;
    }

    public void onLinkFailed() {
        showStep(STEPLINK.LINK_RETRY);
    }

    public void exitLink() {
        finish();
    }

    public String getLastGoodSsid() {
        return lastGoodSsid;
    }

    public DeviceItem getDeviceItem() {
        return linkedDevice;
    }

    public void setLinkedDevice(DeviceItem device) {
        linkedDevice = device;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String password) {
        wifiPassword = password;
    }

    public void setSelectedApItem(ApItem apItem) {
        selectedApItem = apItem;
    }

    public ApItem getSelectedApItem() {
        return selectedApItem;
    }
}
