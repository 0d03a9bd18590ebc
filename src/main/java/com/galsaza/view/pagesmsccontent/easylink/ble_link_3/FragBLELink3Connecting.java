/*
 * Runs the Bluetooth setup step that sends Wi-Fi credentials to a device and waits for it to show
 * up on the local network. onResume either fetches the device's access-point list, when the chosen
 * AP lacks BSSID or auth details, or goes straight to startConnectFlow. That method stamps
 * startTime, calls connectAp and starts a 90-second timeout. A successful JSON reply starts a
 * one-second poll that looks the device up by UUID or IP. The Handler's message codes then route
 * to the success, failure or network-error page, with selectedApItem, errorCode, connectStarted
 * and the two timers shared across the steps.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import com.galsaza.utils.WiFiUtils;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.analytics.setup.report.BleSetupReporter;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.ble.core.model.BleDevice;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.ApListCallback;
import com.lp.ble.manager.BLEConnectApResult;
import com.lp.ble.manager.BleManager;
import com.lp.ble.manager.ConnectApCallback;
import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.device.apinfo.ApInfoStore;
import com.galsaza.view.custom_view.RaceLamp;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model.APItemInfo;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FragBLELink3Connecting extends FragBLELink3Base {

    RaceLamp raceLamp;
    TextView titleLabel;
    TextView subtitleLabel;
    Button cancelButton;

    /**
     * Access point being joined, set through setApItem. fetchApList may replace it with the entry
     * matching the phone's current SSID, and startConnect substitutes an empty ApItem when it is
     * still null.
     */
    private ApItem selectedApItem;
    private BleDevice connection;
    private Timer timeoutTimer;
    private Timer pollTimer;
    /**
     * Plain SSID from setSsidAndPassword; only the non-manager branch of startConnect sends it.
     */
    private String ssid;
    private String password;
    /**
     * Guards startConnectFlow against a second start while an attempt is live. onConnectFailed and
     * setDeviceAndPoll clear it.
     */
    private boolean connectStarted = false;
    /**
     * Cached AP list; fetchApList only asks the device when this is null or empty. A successful
     * fetch may store null here.
     */
    private List<ApItem> apList = new ArrayList<>();
    /**
     * Counts failed AP-list requests. onResume resets it.
     */
    private int retryCount = 0;
    /**
     * Filled by resolveErrorMessage and handed to the failure page. On a timeout these two fields
     * keep whatever they held before: empty and 0 on a first attempt.
     */
    String errorMessage = "";
    int errorCode = 0;
    /**
     *  等待连接成功handler
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every navigation happens here on the main thread, because the timer tasks and BLE
            // callbacks that post these codes run on other threads.
            switch (msg.what) {

                // Network-error page: the device accepted the credentials but never appeared in
                // time. deviceName and deviceId are only set by setDeviceAndPoll, so this code
                // assumes polling has already run.
                case -2:
                    if (AppConfig.useBleLinkManager) {
                        BleManager.getInstance().disconnect();
                    }
                    // 停止本地蓝牙连接接口调用
                    BleManager.getInstance().disconnect();

                    FragBLELink3ConnectErrorNetwork errorNetwork = new FragBLELink3ConnectErrorNetwork();
                    errorNetwork.setTargetAp(selectedApItem, password);
                    errorNetwork.setSpeakerCredentials(deviceName, deviceId);
                    ((LinkDeviceAddActivity) getActivity()).showFragment(errorNetwork, true);
                    break;
                case -1:
                    if (AppConfig.useBleLinkManager) {
                        BleManager.getInstance().disconnect();
                    }
                    // 停止本地蓝牙连接接口调用
                    BleManager.getInstance().disconnect();
                    break;

                case 2:
                    // The success code arrives 3 s after applyBackground, so the fragment may
                    // already be detached by then. It is re-checked before casting the activity.
                    if (getActivity() != null && isAdded()) {

                        if (AppConfig.useBleLinkManager) {
                            BleManager.getInstance().disconnect();
                        }
                        // 停止本地蓝牙连接接口调用
                        BleManager.getInstance().disconnect();

                        FragBLELink3ConnectSuccess fragment = new FragBLELink3ConnectSuccess();
                        ((LinkDeviceAddActivity) getActivity()).showFragment(fragment, true);
                    }

                    break;
                case 3:
                    // Failure page: it gets the AP, the BLE device and the error details so it can
                    // offer another attempt.
                    if (getActivity() == null) {
                        return;
                    }

                    FragBLELink3ConnectFailed fragment = new FragBLELink3ConnectFailed();
                    fragment.setApItem(selectedApItem);
                    fragment.setBluetoothDevice(connection);
                    fragment.setMessage(errorMessage);
                    fragment.setErrorStep(errorCode);
                    ((LinkDeviceAddActivity) getActivity()).showFragment(fragment, true);
                    break;

            }
        }
    };

    /**
     * Disconnects BLE, but only when the fragment is attached to a LinkDeviceAddActivity;
     * otherwise it does nothing.
     */
    private void checkBluetoothAndStart() {
        if (getActivity() == null) {
            return;
        }

        if (!(getActivity() instanceof LinkDeviceAddActivity)) {
            return;
        }

    if (AppConfig.useBleLinkManager) {
      BleManager.getInstance().disconnect();
    }
    // 停止本地蓝牙连接接口调用
    BleManager.getInstance().disconnect();
    }


    /**
     * Cancels and clears pollTimer. A second call finds null and does nothing, which is why
     * teardown paths call it freely.
     */
    private void requestBluetoothEnable() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Same pattern for the connect timeout timer. Clearing the field lets startTimeoutTimer and
     * repeat calls see that no timer is active.
     */
    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Runs on the poll timer thread when polling gives up, and stops the poll first. If the phone
     * is still on the target SSID the device simply wasn't found, so it fails with code 7;
     * otherwise it shows the network-error page.
     */
    private void requestLocationPermission() {
        if (getActivity() == null) {
            return;
        }
        requestBluetoothEnable();
        if (WiFiUtils.getCurrentSsid().equals(selectedApItem.getDisplaySSID()))
        {
            errorCode = 7;
            resolveErrorMessage();
            onConnectFailed();
        }
        else
        {
            handler.sendEmptyMessage(-2);
        }




    }


    /**
     * Called from the poll thread once the device is found. It cancels the poll so later ticks
     * stop, stores the AP and password, and reports success with step 12. The elapsed time is
     * whole seconds since startTime, e.g. 45,500 ms gives 45.
     */
    private void applyBackground()
    {
        requestBluetoothEnable();
        APItemInfo apItemInfo = new APItemInfo(selectedApItem,password);
        ApInfoStore.INSTANCE.saveApInfo(apItemInfo);
        int time = (int) (System.currentTimeMillis() - startTime) / 1000;
        BleSetupReporter.INSTANCE.report(((LinkDeviceAddActivity) getActivity()).getDeviceItem(), 1, time,12);

        // Saving Wi-Fi on the device's IP only happens under the manager flag, and only for a
        // device that is null, supports the Wi-Fi list or is a Google device. The outcome is only
        // logged.
        if (AppConfig.useBleLinkManager)
        {
            if (connection == null || connection.isWifiListSupported() || connection.isGoogle())
            {
                DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
                if (item != null)
                {
                    DeviceActions.saveWifi(item.IP, new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            AppLogger.info("BLE-SETUP", "FragBLELink3Connecting:checkSuccess:saveWiFi success");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            AppLogger.error("BLE-SETUP", "FragBLELink3Connecting:checkSuccess:saveWiFi failed:" + e.getLocalizedMessage());

                        }
                    });
                }
            }
        }
        // The success page is shown 3 s later through message 2, which disconnects BLE first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragBLELink3Connecting.this.handler.sendEmptyMessage(2);
            }
        }, 3 * 1000);
    }


    /**
     * Ignored when the fragment is not visible. Otherwise it clears connectStarted so a later
     * startConnectFlow can run, stops the timeout, and posts the failure page.
     */
    private void onConnectFailed() {
        if (!isVisible()) {
            return;
        }
        connectStarted = false;
        cancelTimeoutTimer();
        handler.sendEmptyMessage(3);
    }



    /**
     * Set when each connect attempt starts. Every report divides (now - startTime) by 1000 to get
     * whole seconds.
     */
    private long startTime = 0;
    /**
     * 获取 wifi 列表
     */
    private void fetchApList() {
        // Asks the device for nearby APs and then always ends in startConnectFlow, or in network
        // selection after repeated failures.
        AppLogger.debug("BLE-SETUP", tag + ":getApList: start getApList");

        ApListCallback getApListCallback = new ApListCallback() {
            @Override
            public void onSuccess(List<ApItem> list) {
                // Hides any loading indicator before processing the result.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                try {
                    if (list != null) {
                        AppLogger.debug("BLE-SETUP", tag + ":getApList:onSuccess:list= " + JsonUtil.toJson(list));
                    }
                    // 保存
                    apList = list;
                    String currentSSID = WiFiUtils.getCurrentSsid();
                    // Returning here still runs the finally block, so the connect flow starts with
                    // selectedApItem unchanged.
                    if (TextUtils.isEmpty(currentSSID)) {
                        return;
                    }
                    // The device may report SSIDs in hex form, so the current SSID is also
                    // hex-encoded. For example, "Home" becomes "486F6D65" and is compared against
                    // the uppercased item SSID. A display-name match counts too, and the last
                    // matching item wins.
                    String currentSSIDHash = ConvertUtils.bytes2HexString(currentSSID.getBytes());
                    if (list != null) {
                        for (ApItem item : list) {
                            if (!TextUtils.isEmpty(item.getSsid()) && (TextUtils.equals(currentSSIDHash, item.getSsid().toUpperCase()) ||
                                    TextUtils.equals(currentSSID, item.getDisplaySSID()))) {
                                selectedApItem = item;
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    startConnectFlow();
                }
            }

            @Override
            public void onFailed(Exception e) {
                AppLogger.debug("BLE-SETUP", tag + ":getApList:onFailed:e= " + e);
                // Retries are one second apart and allowed while the count is at most 3, so up to
                // four requests are made in total. The fourth failure sends the user to manual
                // network selection.
                retryCount++;
                if (retryCount <= 3) {
                    handler.postDelayed(() -> {
                        fetchApList();
                    }, 1000);
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    goToSelectNetwork();
                }
            }
        };

    // A request is made only when no list is cached yet. With a cached list no callback arrives,
    // so startConnectFlow is called directly with the current selectedApItem.
    if (apList == null || apList.isEmpty()) {

        if(!AppConfig.useBleLinkManager) {
      BleManager.getInstance().getApList(getApListCallback);
    } else {

      BleManager.getInstance().getApList(getApListCallback);
    }

    } else {
        startConnectFlow();
    }
  }

    /**
     * Maps codes 1 to 7 to a localized message and reports a failure whose step equals the code.
     * Any other value, such as 0 from onError, leaves errorMessage unchanged and reports nothing.
     */
    private void resolveErrorMessage() {
        int errorCode = this.errorCode;
        int connectTime = (int) (System.currentTimeMillis() - startTime) / 1000;
        switch (errorCode) {
            case 1:
                errorMessage = SkinResources.getString("BLE_Have_not_scanned__the_specified_SSID");
                BleSetupReporter.INSTANCE.report(null,0,connectTime, 1);
                break;
            case 2:
                errorMessage = SkinResources.getString("BLE_WIFI_connection_timeout");
                BleSetupReporter.INSTANCE.report(null,0,connectTime, 2);
                break;
            case 3:
                errorMessage = SkinResources.getString("BLE_DHCP_timeout");
                BleSetupReporter.INSTANCE.report(null,0,connectTime, 3);
                break;
            case 4:
                errorMessage = SkinResources.getString("BLE_The_password_you_entered_is_incorrect");
                BleSetupReporter.INSTANCE.report(null,0,connectTime, 4);
                break;
            case 5:
                errorMessage = SkinResources.getString("BLE_Unsupported_router_encryption_protocol");
                BleSetupReporter.INSTANCE.report(null,0,connectTime, 5);
                break;
            case 6:
                errorMessage = SkinResources.getString("BLE_Parameter_error");
                BleSetupReporter.INSTANCE.report(null,0,connectTime, 6);
                break;
            case 7:
                errorMessage = SkinResources.getString("BLE_Other_errors");
                BleSetupReporter.INSTANCE.report(null,0,connectTime, 7);
                break;
        }
        AppLogger.error("BLE-SETUP", "the errorCode:" + errorCode + ", errorMessage: " + errorMessage);
        // A wrong password drops the stored AP info for this SSID.
        if (errorCode == 4) {
            ApInfoStore.INSTANCE.removeApInfo(selectedApItem.getDisplaySSID());
        }
    }

    /**
     * The task fires immediately and then every 2 s, measuring from its own local start time. The
     * first tick past 90,000 ms, about 92 s in, stops the timer, posts the failure page and
     * reports step 11, with seconds counted from the field startTime.
     */
    private void startTimeoutTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        final long startTime = System.currentTimeMillis();
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        long duringTime = System.currentTimeMillis() - startTime;

        //  超时处理
        if (duringTime > 90000) {
          timeoutTimer.cancel();
          handler.sendEmptyMessage(3);
          BleSetupReporter.INSTANCE.report(null, 0, (int) (System.currentTimeMillis() - FragBLELink3Connecting.this.startTime) / 1000, 11);
        }
      }
    }, 0, 2000);
  }

    /**
     *  开始连接
     */
    private void startConnect() {
        // Without a BLE device nothing is sent, and no callback will arrive; the timeout started
        // right after this call then ends the attempt.
        if (connection == null) {
            return;
        }
        if (selectedApItem == null) selectedApItem = new ApItem();
        // The title is formatted with the device name and the AP display name, but only when the
        // skin defines that string.
        if (SkinResources.hasString("newadddevice_Connecting____to______")) {
            String text = SkinResources.getString("newadddevice_Connecting____to______");
            text = String.format(text, connection.getName(), selectedApItem.getDisplaySSID());
            titleLabel.setText(text);
        }

        AppLogger.debug("BLE-SETUP", "startConnect:isGoogle=" + connection.isGoogle() + ",currApItem=" + GsonUtils.toJson(selectedApItem));

        if(AppConfig.useBleLinkManager) {

            // For Google devices the ssid field is replaced with the display SSID when the two
            // differ, so that form is what connectAp sends.
            if (connection.isGoogle() && !TextUtils.equals(selectedApItem.getDisplaySSID(), selectedApItem.getSsid())) {
                selectedApItem.setSsid(selectedApItem.getDisplaySSID());
            }
            BleManager.getInstance().connectAp(selectedApItem,password, connectCallback);
        } else {
            // Sends the encoded form of the ssid field from setSsidAndPassword. This path
            // uses that field, not selectedApItem.
            String encodedSsid = NetworkUtils2.encodeSsid(ssid);
            BleManager.getInstance().connectAp(encodedSsid, password, selectedApItem.getAuth(), selectedApItem.getEncry(), connectCallback);
        }

    }

    /**
     * Only the success and password-error results are handled. Any other result does nothing here,
     * leaving the running timeout to end the attempt.
     */
    ConnectApCallback connectCallback = new ConnectApCallback()
    {
        @Override
    public void onResult(BLEConnectApResult result, String responseBody) {
      // error code
      // 0 success
      // 1.Have not scanned the specified SSID
      // 2.WIFI connection timeout
      // 3.DHCP timeout
      // 4.The password you entered is incorrect
      // 5.Unsupported router encryption protocol
      // 6.Parameter error
      // 7.other errors
      AppLogger.info("BLE-SETUP", "LPConnectResult: " + result.name() + ", body: " + responseBody);
      if (result == BLEConnectApResult.LP_CONNECT_AP_SUCCESS) {
        //  wifi配网成功
        try {
          JSONObject object = new JSONObject(responseBody);
          // The device's reply must carry a string code "0". A missing code becomes "" and fails
          // with code 7.
          String code = object.has("code") ? object.getString("code") : "";
          if (!code.equals("0")) {
            errorCode = 7;
            resolveErrorMessage();
            onConnectFailed();
            return;
          }
          String ip = "";
          String uuid = "";
          // Both key casings are accepted, and the lowercase key wins when both are present.
          if (object.has("IP")) {
            ip = object.getString("IP");
          }
          if (object.has("ip")) {
            ip = object.getString("ip");
          }
          if (object.has("UUID")) {
            uuid = object.getString("UUID");
          }
          if (object.has("uuid")) {
            uuid = object.getString("uuid");
          }

          // Polling starts when either a UUID or an IP came back; the IP travels as the deviceName
          // argument. With neither, nothing happens and the timeout reports the failure.
          if (!TextUtils.isEmpty(uuid)) {
            setDeviceAndPoll(ip, uuid);
          } else {
            if (!TextUtils.isEmpty(ip)) {
              setDeviceAndPoll(ip, uuid);
            }
          }

        } catch (JSONException e) {
          // A malformed body is only printed. The timeout timer is still running and will report
          // the failure.
          e.printStackTrace();
        }
      } else if (result == BLEConnectApResult.LP_CONNECT_AP_PASSWORD_ERROR) {
        //  密码错误
        errorCode = 4;
        resolveErrorMessage();
        onConnectFailed();
      }
    }

        @Override
    public void onError(Exception e) {
            AppLogger.error("BLE-SETUP", tag + " connectBLEDevice:LPConnectFailed: " + e.getLocalizedMessage());
      // 配网失败
            errorCode = 0;
      resolveErrorMessage();
            onConnectFailed();

        }
    };

    /**
     * onResume and the AP-list callback can both reach this method. The flag lets only the first
     * of them start an attempt.
     */
    private void startConnectFlow() {
        if (connectStarted) {
            return;
        }
        connectStarted = true;
        startTime = System.currentTimeMillis();
        startConnect();
        //  开始倒计时
        startTimeoutTimer();
    }

    /**
     * The select-network page gets the current SSID, the BLE device and the cached AP list so the
     * user can choose another network.
     */
    private void goToSelectNetwork() {
        FragBLELink3SelectNetwork fragment = new FragBLELink3SelectNetwork();
        fragment.setSelectedSsid(selectedApItem.getSsid());
        fragment.setBluetoothDevice(connection);
        fragment.setApItems(apList);
        ((LinkDeviceAddActivity) getActivity()).showFragment(fragment, true);
    }



    /**
     * Colors the labels, the race lamp and the cancel button from the theme.
     */
    private void applyTheme() {
        if (titleLabel != null) {
            titleLabel.setTextColor(ThemeColors.titleColor);
        }
        if (subtitleLabel != null) {
            subtitleLabel.setTextColor(ThemeColors.textColorPrimary);
        }

        raceLamp.setColor(ThemeColors.accentColor);


        // The button background is wrapped and tinted with the gradient colors. It is applied only
        // when the drawable resolved.
        Drawable bt_bg = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        Drawable clip = SkinResources.wrapDrawable(bt_bg);

        clip = SkinResources.tintDrawable(clip, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));

        if (bt_bg != null) {
            cancelButton.setBackground(clip);
            cancelButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // Cancel stops both timers and disconnects BLE. It then finishes the activity when devices
        // are already known, otherwise it returns to the device-search step.
        cancelButton.setOnClickListener((View v) -> {
            //  取消回到蓝牙初始页面或设备选择页面
            //  每次单机回到初始页面，蓝牙断开
            cancelTimeoutTimer();
            requestBluetoothEnable();
            checkBluetoothAndStart();

            if (getActivity() == null) {
                return;
            }
            if (DeviceManager.getInstance().hasDevices()) {
                getActivity().finish();
            } else {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        });
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Common styling is applied before the theme, so the theme's colors are the ones that
        // stay.
        applyCommonStyle(rootView);
        applyTheme();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The views bound here are used by bindListeners, refreshView and applyFonts, so initViews
        // must run first.
        raceLamp = rootView.findViewById(R.id.race_wave);
        titleLabel = rootView.findViewById(R.id.tv_label1);
        subtitleLabel = rootView.findViewById(R.id.tv_label2);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        rootView.findViewById(R.id.iv_logo);
        subtitleLabel.setText(SkinResources.getString("newadddevice_Please_wait_while_the_connection_is_completed__This_might_take_a_minute_"));
        cancelButton.setText(SkinResources.getString("adddevice_Cancel"));
        setTitle(rootView, SkinResources.getString("adddevice_Please_wait"));
        setNextVisibleFlag(rootView, false);
        setTitleVisible(rootView, true);
        setPrevVisibleFlag(rootView, false);
    }

    @Override
    public void applyFonts(){
        LPFontUtils.getInstance().applyTextType(titleLabel, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(subtitleLabel, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(cancelButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the tag used as a prefix in this fragment's log lines.
        tag = FragBLELink3Connecting.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the steps that follow depend on this order.
        rootView = inflater.inflate(R.layout.frag_blelink3_connecting, null);
        initViews();
        bindListeners();
        refreshView();
        setupStepListeners(rootView);
        applyFonts();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh resume gets the full set of AP-list retries.
        retryCount = 0;
        AppLogger.debug("BLE-SETUP", tag + ":onResume:currApItem=" + JsonUtil.toJson(selectedApItem));
        boolean isGoogle = connection != null && connection.isGoogle();
        if (connection != null && connection.isWifiListSupported()) {
            // For devices that support the Wi-Fi list, the AP list is fetched first when the
            // chosen AP lacks a BSSID. The same happens for a Google device whose auth and cipher
            // are both 0, or for another device with no auth string. selectedApItem must be
            // non-null on this path.
            if (TextUtils.isEmpty(selectedApItem.getBssid()) || (isGoogle && selectedApItem.getWpa_auth() == 0 && selectedApItem.getWpa_cipher() == 0) || (!isGoogle && TextUtils.isEmpty(selectedApItem.getAuth()))) {
                retryCount = 0;
                fetchApList();
                return;
            }
        }
        startConnectFlow();
    }

    @Override
    public void onDestroy() {
        // Stops both timers so no task keeps running after the fragment is destroyed.
        cancelTimeoutTimer();
        requestBluetoothEnable();
        super.onDestroy();
    }

    /**
     * Set by setDeviceAndPoll; deviceName holds the IP the device reported and deviceId its UUID.
     * Both are passed to the network-error page.
     */
    String deviceName;
    String deviceId;
    /**
     * Runs on the BLE callback thread. When the phone is not on the target network it refreshes
     * the device list and blocks that thread for 3 s before polling.
     */
    private void startDevicePoll(String finalDeviceName,String finalDeviceId) {
        if (pollTimer != null) {
            pollTimer.cancel();
        }

        if (!WiFiUtils.getCurrentSsid().equals(selectedApItem.getDisplaySSID())) {
            DeviceManager.getInstance().refreshDevices();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        final long start = System.currentTimeMillis();
        pollTimer = new Timer();
        // The poll starts after 500 ms and then ticks every 1000 ms.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long pollTime = System.currentTimeMillis() - start;
                // After 90 s the poll gives up through requestLocationPermission, which also
                // cancels this timer, and reports step 8.
                if (pollTime > 90000) {
                    requestLocationPermission();
                    BleSetupReporter.INSTANCE.report(null, 0, (int) (System.currentTimeMillis() - startTime) / 1000, 8);
                    return;
                }
                // After 30 s with the phone on a different network, the device cannot be seen
                // locally, so the poll gives up early and reports step 10.
                if (pollTime > 30000 && !WiFiUtils.getCurrentSsid().equals(selectedApItem.getDisplaySSID())) {
                    requestLocationPermission();
                    BleSetupReporter.INSTANCE.report(null, 0, (int) (System.currentTimeMillis() - startTime) / 1000, 10);
                    return;
                }

                // 轮询获得最新的device设备
                DeviceItem device = null;
                // The device is looked up by UUID first, then by IP, which is what finalDeviceName
                // holds.
                device = DeviceManager.getInstance().getDeviceByUuid(finalDeviceId);
                if (device == null) {
                    device = DeviceManager.getInstance().findByIp(finalDeviceName);
                }

                // 同步之前的设备
                if (device != null) {
                    if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                        ((LinkDeviceAddActivity) getActivity()).setLinkedDevice(device);
                        applyBackground();
                    }
                } else {
                    // 轮训同步新的局域网单品
                    device = DeviceGroupManager.getInstance().getDeviceByUuid(finalDeviceId);
                    if (device != null) {
                        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                            ((LinkDeviceAddActivity) getActivity()).setLinkedDevice(device);
                            applyBackground();
                        }
                    }
                }
            }
        }, 500, 1000);
    }

    /**
     * 设备轮询
     *
     * @param deviceName
     * @param deviceId
     */
    private void setDeviceAndPoll(String deviceName, String deviceId)
    {
        // The BLE step is over, so the timeout is cancelled and the poll takes over its own
        // 90-second limit.
        connectStarted = false;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        cancelTimeoutTimer();
        startDevicePoll(deviceName, deviceId);
    }

    /**
     * Must be called before the fragment resumes. The password is sent on both connect paths,
     * while ssid is used only on the non-manager path.
     */
    public void setSsidAndPassword(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public void setApItem(ApItem apItem) {
        selectedApItem = apItem;
    }

    public void setConnection(BleDevice connection) {
        this.connection = connection;

    }


}
