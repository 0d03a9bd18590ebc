/*
 * Drives the wait screen while a speaker joins the router chosen earlier in the add-device flow.
 * onCreateView sends the router SSID and password to the speaker once. On success,
 * ConnectApCallback waits 3 s and calls connectWifiForDevice, which either runs a WifiConnectTask
 * or, with no scan result, starts DevicePollTask on a Timer until phone and speaker meet on that
 * network. Slow paths fall back to startWifiSwitch, which reconnects the phone to the speaker and
 * reports failure whatever its outcome. A separate chain (statusPollRunnable, queryConnectState,
 * queryDeviceIp) polls the speaker's hotspot at one-second steps and hands off to the
 * router-connect page.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceSetupApi;
import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiConfigBuilder;
import com.galsaza.utils.WifiConnectTask;
import com.galsaza.utils.WifiConnectTask.WifiConnectTaskListener;
import com.galsaza.utils.ContextHelper;
import com.galsaza.utils.ContextHelper.DeviceCallback;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewPhoneConnectRouterZolo;

import com.zalsabex.SkinResources;
import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;

public class FragEasyLinkNetWorkConfig extends FragEasyLinkBackBase {
    /**
     * Created in initView and shared with DevicePollTask and ApplyWifiConfigRunnable for scan
     * lookups, so initView must run before any of them.
     */
    ContextHelper wifiHelper;
    private View rootView = null;
    private TextView tipText;
    private TextView cancelButton;
    private TextView finishButton;
    Activity activity;
    /**
     * Must be set true through setConnectPending before onCreateView runs, or connectAp returns
     * without contacting the speaker.
     */
    private boolean connectPending;
    /**
     * Gates statusPollRunnable: each run returns at once while this is false. It is set in
     * onResume and cleared on destroy, and gotoRouterConnectPage clears it so polls already posted
     * stop after the hand-off.
     */
    private boolean active;
    /**
     * Holds the DevicePollTask timer; it is cancelled on destroy, on Cancel, and by the task
     * itself once it succeeds or times out.
     */
    Timer timer;
    /**
     * Main-looper handler that carries every delayed step of the flow, which is why Cancel can
     * drop them all with removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


    /**
     * Listener for startWifiSwitch's reconnection of the phone to the speaker; all three outcomes,
     * including a successful connection, clear linkSuccess and switch the host to
     * LINK_DIRECT_FAILED.
     */
    private DeviceCallback wifiListener = new DeviceCallback() {

        @Override
        public void onConnectFailed(DeviceItem device) {
            LinkDeviceAddActivity.linkSuccess = false;
            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---disconnected");
            // The callback may arrive after the fragment is detached; with no host there is no
            // step to switch, so it returns.
            if (getActivity() == null)
                return;
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }

        @Override
        public void onConnected(final DeviceItem device) {
            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink connectSelfHandler  connected: " + device.ssidName);
            LinkDeviceAddActivity.linkSuccess = false;
            if (getActivity() == null)
                return;
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink setupIsFailed ---connectRejected");
            LinkDeviceAddActivity.linkSuccess = false;
            if (getActivity() == null)
                return;
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        }


    };

    /**
     * Counts 20 s in 1 s ticks; the ticks do nothing, and only onFinish acts, moving on to the
     * router-connect page if the host is still there.
     */
    private CountDownTimer connectTimeoutTimer = new CountDownTimer(20000L, 1000L) {
        @Override
        public void onFinish() {
            if (getActivity() == null)
                return;
            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig wlanConnectApEx超时");
            gotoRouterConnectPage();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused, so a later onCreateView keeps the same widgets,
        // while connectPending stops the router request being sent again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_network_config,
                    null);

        }


        activity = getActivity();
        setTitle(rootView, SkinResources.getString("adddevice_Please_wait").toUpperCase());
        initView();
        bindSlots();
        initUtils();
        setNextVisibleFlag(rootView,false);
        setPrevVisibleFlag(rootView,false);
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        active = false;
        if (timer != null)
            timer.cancel();
    }

    public void setConnectPending(boolean pending) {
        connectPending = pending;
    }


    public void initUtils() {
        // Sends the AP chosen on the earlier page and the password held by the host activity.
        connectAp(LinkDeviceAddActivity.selectedAp, ((LinkDeviceAddActivity) getActivity()).wifiPassword);
        updateTheme();
    }

    public void initView() {
        tipText = (TextView) rootView.findViewById(R.id.connect_tip);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel);
        wifiHelper = new ContextHelper(getActivity());


        if (LinkDeviceAddActivity.selectedAp != null) {
            String tipText2 = String
                    .format(SkinResources.getString("adddevice_The_speaker____is_trying_to_connect_to____network_"),
                            ((LinkDeviceAddActivity) getActivity()).deviceName,
                            SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid));
            tipText.setText(tipText2);
        }

        cancelButton.setText(SkinResources.getString("adddevice_Cancel"));
    }

    public void bindSlots() {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Drops every pending delayed step (connect-task results, wifi switch, status
                // polls) so none fires on a host the user is leaving.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                if (timer != null)
                    timer.cancel();

                if (getActivity() != null) {
                    // popBackStack is called twice on the host's fragment manager, the same as in
                    // onPrevClicked.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity()
                            .getSupportFragmentManager().popBackStack();
                }
            }
        });


        // Acts only when finishButton has been set; the poll timer is then cancelled, and the
        // button closes the host activity.
        if (finishButton != null) {
            if (timer != null)
                timer.cancel();
            finishButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        }
    }

    private void connectAp(ApInfo item, String password) {
        // One-shot: clearing the flag before the request means a repeat onCreateView or initUtils
        // call does not send the router details a second time.
        if (!connectPending) return;
        connectPending = false;

        ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 直连通知设备连接路由器");
        setLoading(true);
        // The result returns through ConnectApCallback, which keeps this fragment, the AP and the
        // password for the next steps.
        ApcliConfigAction.connectAp(WAApplication.appInstance.currentDevice, item, password, new ConnectApCallback(this, item, password));
    }

    final void setLoading(boolean loading) {

    }


    /**
     * Reconnects the phone to the current device without a dialog. It runs on the UI thread and
     * returns if the fragment is detached; the final removeCallbacksAndMessages clears anything
     * else queued on the handler, so only wifiListener decides the outcome.
     */
    final void startWifiSwitch() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isAdded()) return;
                DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
                String title = SkinResources.getString("wifi_switch_to_start") + "\n" + deviceItem.Name + ", " + SkinResources.getString("adddevice_Please_wait") + "...";
                wifiHelper.enableSwitch(true);
                wifiHelper.setCallback(wifiListener);
                wifiHelper.switchTo(deviceItem);
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Decodes the AP SSID and looks it up in the phone's scan results. With a match, a
     * WifiConnectTask is given the device uuid, SSID and password and reports back through the
     * listener; without one, the Timer-based poll takes over.
     */
    final void connectWifiForDevice(String uuid, ApInfo item, String password) {
        String ssid = SsidUtils.decode(item.ssid);
        ScanResult scanResult = wifiHelper.findScanResult(ssid);
        if (scanResult != null && scanResult.SSID != null) {
            WifiConnectTaskListener listener = new WifiConnectTaskListener() {
                @Override
                public void onFailure() {
                    // With automatic switching, waits 10 s and then pulls the phone back to the
                    // speaker; otherwise it sends the user to the manual LINK_DEVICES_SETTING
                    // step.
                    if (AppConfig.autoSwitchWifi) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startWifiSwitch();
                            }
                        }, 10000L);
                    } else if (getActivity() != null) {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                    }
                }

                @Override
                public void onSuccess(final DeviceItem device) {
                    // Success is acted on 1 s later, and only if the host is still a
                    // LinkDeviceAddActivity; it then stores the password and device, sets
                    // linkSuccess and moves to LINK_DIRECT_SUCCESS.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig ezlink FragEasyLinkNetWorkConfigdevice = " + device.ssidName);
                            if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity) getActivity()).setWifiPassword(password);
                                ((LinkDeviceAddActivity) getActivity()).setLinkedDevice(device);
                                LinkDeviceAddActivity.linkSuccess = true;
                                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                                handler.removeCallbacks(this);
                            }
                        }
                    }, 1000L);
                }
            };
            new WifiConnectTask(WAApplication.appInstance, uuid, ssid, password, listener).start();
            return;
        }
        ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig wifiScanResult is null");
        startDevicePollTimer(uuid, item, password);
    }

    // Without a scan result, poll every 3 seconds until the device is found on the network
    private void startDevicePollTimer(String uuid, ApInfo item, String password) {
        // The start time is taken here so DevicePollTask measures its 45 s limit from the moment
        // polling began, not from its first tick.
        String ssid = SsidUtils.decode(item.ssid);
        WifiConfigBuilder configManager = new WifiConfigBuilder(WAApplication.appInstance);
        long currentTimeMillis = System.currentTimeMillis();
        timer = new Timer();
        // The first run comes after 3 s, then one every 3 s: ticks at about 3, 6 … 45 s, and the
        // first tick past 45000 ms elapsed hands off to ApplyWifiConfigRunnable.
        timer.schedule(new DevicePollTask(this, currentTimeMillis, ssid, configManager, password, uuid), 3000L, 3000L);
    }

    /**
     * Counters for statusPollRunnable; both start at 1 and are never reset, so their limits apply
     * for the fragment's whole life.
     */
    private int statusQueryCount = 1;
    private int searchRetryCount = 1;

    private void queryDeviceIp(){
        DeviceActions.getStatusEx(System.getProperty("speaker.ap.address", "10.10.10.254"), false, new DeviceActions.DevicePropertyCallback() {
            @Override
            public void onFailure(Throwable cause) {
                ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getStatusEx失败:"+cause.getMessage());
                handler.postDelayed(statusPollRunnable, 1000);
            }

            @Override
            public void onSuccess(String info, DeviceProperty deviceInfo) {
                if (getActivity() == null) return;
                if (deviceInfo==null||StringUtils.isEmpty(deviceInfo.apcli0) || StringUtils.isEmpty(deviceInfo.ssid) || StringUtils.isEmpty(deviceInfo.upnp_uuid)) {
                    handler.postDelayed(statusPollRunnable, 1000);
                    return;
                }

                ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getStatusEx成功, IP:"+deviceInfo.apcli0+", ssid:"+deviceInfo.ssid+", upnpuuid:"+deviceInfo.upnp_uuid);
                if (deviceInfo.apcli0.equals("0.0.0.0")) {
                    handler.postDelayed(statusPollRunnable, 1000);
                } else {
                    LinkDeviceAddActivity.deviceIp = deviceInfo.apcli0;
                    gotoRouterConnectPage();
                }
            }
        });
    }

    /**
     * Clears active first so any statusPollRunnable still queued returns at once, then replaces
     * this page with the router-connect fragment built from the host's link data and chosen AP;
     * the host must be a LinkDeviceAddActivity.
     */
    private void gotoRouterConnectPage(){
        active = false;
        FragEasyLinkNewPhoneConnectRouterZolo fragEasyLinkNewPhoneConnectRouterZolo = new FragEasyLinkNewPhoneConnectRouterZolo();
        fragEasyLinkNewPhoneConnectRouterZolo.setLinkData(LinkDeviceAddActivity.deviceIp);
        fragEasyLinkNewPhoneConnectRouterZolo.setApItem(LinkDeviceAddActivity.selectedAp);
        ((LinkDeviceAddActivity) getActivity()).showFragment(fragEasyLinkNewPhoneConnectRouterZolo, true);
    }


    /**
     * One step of the hotspot poll. Off the speaker hotspot, it retries each second while
     * searchRetryCount is below 10: starting from 1, that is 9 retries, about 9 s, before it goes
     * to the router-connect page. Still on the hotspot, it queries getConnectState while
     * statusQueryCount is at most 10, so 10 queries, then moves on.
     */
    Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || !active) return;

                ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 判断是否还是设备热点");
                if (!ContextHelper.isConnectedTo(WAApplication.appInstance, LinkDeviceAddActivity.deviceApSsid)) {
                    ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 已不再连接设备热点,noDevSearchTimes:"+searchRetryCount);
                    if (searchRetryCount < 10) {
                        searchRetryCount++;
                        handler.postDelayed(statusPollRunnable, 1000);
                    } else {
                        gotoRouterConnectPage();
                    }
                } else {
                    ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 仍然连接设备热点");
                    if (statusQueryCount > 10) {
                        ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点查询getConnectStatus以及getStatusEx已经超过10次，直接跳转到下一页");
                        gotoRouterConnectPage();
                    } else {
                        ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState获取设备连接状态");
                        statusQueryCount++;
                        queryConnectState();
                    }
                }
        }
    };

    /**
     * A failure, a null result and an empty body all lead back to statusPollRunnable after 1 s; a
     * null result is routed through onFailure so it is logged the same way.
     */
    private void queryConnectState() {
        DeviceSetupApi.getConnectState(System.getProperty("speaker.ap.address", "10.10.10.254"), new ResultCallback() {
            @Override
            public void onFailure(Exception cause) {
                super.onFailure(cause);
                ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState失败，重新查: "+cause.getMessage());
                handler.postDelayed(statusPollRunnable, 1000);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o == null) {
                    onFailure(new Exception("error"));
                } else {
                    ResponseData responseItem = (ResponseData) o;
                    if (StringUtils.isEmpty(responseItem.body)) {
                        ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState responseItem.body为空，重新查");
                        handler.postDelayed(statusPollRunnable, 1000);
                    } else {
                        ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig 通过设备热点去查询取getConnectState成功,状态为："+responseItem.body);
                        handleConnectState(responseItem.body);
                    }
                }
            }
        });
    }

    /**
     * Maps the body text: "PAIRFAIL" ends the flow as failed, "OK" goes on to fetch the IP, and
     * any other value counts as not final and is polled again in 1 s.
     */
    private void handleConnectState(String s) {
        if (getActivity() == null) return;
        if (s.equals("PAIRFAIL")) {
            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState为PAIRFAIL, 密码错误");
            LinkDeviceAddActivity.linkSuccess = false;
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
        } else if (s.equals("OK")) {
            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState为OK, 设备已连上wifi，准备从getStatusEx获取分配到的IP");
            queryDeviceIp();
        } else {
            ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig getConnectState还没有最终结果，继续查");
            handler.postDelayed(statusPollRunnable, 1000);
        }
    }


    /**
     * 主题更新
     */
    private void updateTheme() {
        applyCommonStyle(rootView);
        if (tipText != null)
            tipText.setTextColor(ThemeColors.textColorPrimary);

        TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
        Drawable cancelBg = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background2));

        // The normal and pressed button colours become a state list that tints the Cancel
        // background. With no state list the background is applied untinted, and if the drawable
        // or view is null the button keeps its layout look.
        ColorStateList cancelTextColor = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);

        if (cancelTextColor != null) {
            cancelBg = SkinResources.tintDrawable(cancelBg, cancelTextColor);
        }

        if (cancelBg != null && cancel != null) {
            cancel.setBackground(cancelBg);
            cancel.setTextColor(ThemeColors.buttonTextColor);
        }

    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // Unlike Cancel, going back does not clear the handler or the poll timer.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
    }

}
