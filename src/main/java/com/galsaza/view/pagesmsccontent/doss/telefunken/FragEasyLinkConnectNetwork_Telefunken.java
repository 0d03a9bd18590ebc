/*
 * Drives the step where the speaker is told which router to join. It lists the access points the
 * device reports, asks for a password and sends the connect command. After connectWithPassword,
 * ConfigCheckTask runs on uiHandler; on failure ConfigRetryTask calls startSwitchPolling.
 * SwitchPollTask then either finds the device on the router (DeviceFoundTask) or gives up after 45
 * seconds (WifiApplyTask, ApplyDelayTask, then switchToDevice). All steps share
 * WAApplication.appInstance.currentDevice and this fragment's uiHandler, wifiHelper and activity,
 * while the Finish button starts AliasCheckTimer to wait for the device to appear in DeviceManager
 * again.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.storage.password.PasswordStore;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.DeviceActions.ApListCallback;
import com.galsaza.action.DeviceActions.DevicePropertyCallback;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.ContextHelper;
import com.galsaza.utils.ContextHelper.DeviceCallback;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StartupUtils;
import com.galsaza.utils.WifiConfigBuilder;
import com.galsaza.view.dialog.PasswordDialog;
import com.galsaza.view.dialog.PasswordDialog.PasswordDialogListener;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkConnectNetwork_Telefunken extends FragEasyLinkBackBase {
    /**
     * 标题
     */
    TextView titleView;

    /**
     * Wifi列表
     */
    private ListView wifiListView;


    /**
     * Rebuilt on each successful loadWifiList and only then set on the list view.
     */
    private WifiListAdapter wifiAdapter;

    /**
     * Kept across onCreateView calls so the inflated layout is reused instead of inflated again.
     */
    private View rootView = null;

    private ImageView lineImage = null;
    private PasswordStore passwordStore;

    /**
     * 主线程
     */
    Handler uiHandler = new Handler();

    /**
     * 主界面
     */
    Activity hostActivity;

    /**
     * Wi-Fi 辅助类
     */
    ContextHelper wifiHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView != null) {
            // On re-creation the cached root may still sit in its previous container, and a view
            // can have only one parent, so it is detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.frag_link_connect_network_telefunken, null);
        }

        // 初始化父Activity引用
        hostActivity = this.getActivity();

        /* 更新绑定视图 */
        bindViews();

        /* 更新绑定点击事件 */
        bindListClick();

        /* 初始化控制组件 */
        initHelpers();

        /* 更新守听器到父类 */
        setupStepListeners(rootView);

        return rootView;
    }

    /**
     * 绑定xml视图到实例
     */
    public void bindViews() {

        wifiListView = rootView.findViewById(R.id.vlist);
        lineImage = (ImageView) rootView.findViewById(R.id.iv_line2);
        titleView = rootView.findViewById(R.id.title);
        // The layout may lack a title view, so the text is set only when one is found.
        if(titleView != null) {
            titleView.setText(SkinResources.getString("Connect to Wi-Fi network"));
        }

        // Here the next button finishes the whole flow, which onNextClicked handles.
        setNextText(rootView, SkinResources.getString("adddevice_Finish"));
        setPrevText(rootView, SkinResources.getString("adddevice_BACK"));

    }

    /**
     * 绑定要显示的wifi列表点击事件
     */
    public void bindListClick() {
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Reads the item from the adapter currently attached, so the row position indexes
                // the filtered, sorted list that loadWifiList built.
                WifiListAdapter adapter = (WifiListAdapter) wifiListView.getAdapter();
                List<ApInfo> list = adapter.getItems();
                ApInfo sd = list.get(arg2);
                promptPasswordAndConnect(sd, getActivity());
            }
        });
    }

    /**
     * 初始化需要的实例
     */
    public void initHelpers() {
        onSetupComplete();

        // Needs lineImage from bindViews, so initHelpers must run after bindViews.
        AnimationDrawable imgAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_connecting_wifi);
        lineImage.setBackgroundDrawable(imgAnim);
        // 开始动画
        imgAnim.start();

        // Stores passwords per decoded SSID so the password dialog can be prefilled on later
        // attempts.
        passwordStore = new PasswordStore(getActivity());

        wifiHelper = new ContextHelper(getActivity());
        StartupUtils.init(this.getActivity());
    }

    @Override
    public void onPrevClicked() {
        // Back returns to the device-settings step; the host must be a LinkDeviceAddActivity for
        // the cast to succeed.
        super.onPrevClicked();
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        // Polls every three seconds, starting at once, for the device to show up again in
        // DeviceManager.
        AliasCheckTimer tSetupTimer = new AliasCheckTimer(5);
        tSetupTimer.setReady(true);
        tSetupTimer.startPolling();
    }

    /**
     * A Timer whose single fixed-rate task looks for the current device in DeviceManager's list by
     * normalized SSID name. With maxChecks 5, the first four runs see counts 1 to 4 and search, at
     * 0, 3, 6 and 9 seconds. The fifth run, at 12 seconds, sees count 5, which is not below 5, so
     * it gives up with a failure toast and closes the flow.
     */
    private final class AliasCheckTimer extends java.util.Timer {
        private int maxChecks = 5;
        /**
         * Incremented before the comparison, so the first run sees 1.
         */
        AtomicInteger checkCount = new AtomicInteger(0);

        public AliasCheckTimer(int maxChecks) {
            this.maxChecks = maxChecks;
        }

        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The fragment may have been detached while the timer thread waited;
                    // cancelling the task stops any further runs.
                    if (getActivity() == null) {
                        this.cancel();
                        return;
                    }
                    if (checkCount.addAndGet(1) < maxChecks) {
                        String strMsg = SkinResources.getString("ezlink_config_check_alias");
                        WAApplication.appInstance.showLoading(getActivity(), true, strMsg);

                        // 查询是否找到原始wifi
                        boolean isDeviceFound = false;
                        // The device chosen before the network change; its SSID name is the key
                        // searched for.
                        DeviceItem oldDev = WAApplication.appInstance.currentDevice;
                        List<DeviceItem> olds = DeviceManager.getInstance().getDevices();
                        Iterator<DeviceItem> it = olds.iterator();
                        while (it.hasNext()) {
                            DeviceItem ent = it.next();
                            if (ent == null)
                                continue;
                            // Both sides go through WAApplication.normalizeSsid, so names that
                            // differ only in what that method normalizes still match.
                            if (WAApplication.normalizeSsid(ent.ssidName).equals(WAApplication.normalizeSsid(oldDev.ssidName))) {
                                isDeviceFound = true;
                                // Replaces the shared current device with the fresh DeviceManager
                                // entry, which the alias check below reads.
                                WAApplication.appInstance.currentDevice = ent;//临时保存查到的设备信息
                                break;
                            }
                        }

                        if (isDeviceFound) {
                            this.cancel();
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                            final DeviceItem selectedDevice = WAApplication.appInstance.currentDevice;
                            // An unset alias (name equal to the SSID, or blank) leads to alias
                            // setup; otherwise this activity and any LinkDeviceAddActivity on the
                            // stack are closed.
                            if ((selectedDevice != null) && (selectedDevice.ssidName.equals(selectedDevice.Name) || (selectedDevice.Name.trim().length() == 0))) {
                                startActivity(new Intent((LinkDeviceAddActivity) getActivity(), AliasSettingActivity.class));
                                ((LinkDeviceAddActivity) getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                                ((LinkDeviceAddActivity) getActivity()).finish();
                            } else {
                                getActivity().finish();
                                ActivityStack.getInstance().finishActivity(LinkDeviceAddActivity.class);
                            }
                        }
                    } else {
                        // Reached on the run whose count reaches maxChecks without a match.
                        this.cancel();
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        String strMsg = SkinResources.getString("configure failure");
                        WAApplication.appInstance.showToast(getActivity(), true, strMsg);
                        getActivity().finish();
                        ActivityStack.getInstance().finishActivity(LinkDeviceAddActivity.class);
                    }
                }
            }, 0, 3000);
        }

        public void setReady(boolean b) {

        }
    }

    /**
     * Given to wifiHelper in switchToDevice; once the phone is back on the device it reloads the
     * access point list through uiHandler. Failure and rejection do nothing here.
     */
    private DeviceCallback connectListener = new DeviceCallback() {
        @Override
        public void onConnected(final DeviceItem device) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadWifiList();
                }
            });
        }

        @Override
        public void onConnectFailed(DeviceItem device) {
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
        }

    };

    /**
     * 加载wifi列表
     */
    final void loadWifiList() {
        // Makes two chained device calls, first for the device's configured ESSID and then for its
        // scan list. The list is then completed, filtered, sorted and set on the list view, and
        // the loading indicator is hidden on every success and failure path.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("adddevice_Please_wait"));
        // Uses the shared current device, which DeviceFoundTask, SwitchPollTask and
        // AliasCheckTimer may replace.
        DeviceActions.getDeviceProperty(WAApplication.appInstance.currentDevice, new DevicePropertyCallback() {

            @Override
            public void onSuccess(String ip, DeviceProperty prop) {
                // The ESSID the device is currently set to join becomes the highlighted entry.
                String ssid = prop.essid;
                ssid = SsidUtils.decode(ssid);
                final String selectedSsid = ssid;

                // Requested only after the property call succeeds, because the ESSID is needed to
                // mark the current network and possibly add it to the list.
                DeviceActions.getApList(WAApplication.appInstance.currentDevice, new ApListCallback() {
                    @Override
                    public void onSuccess(String arg0, List<ApInfo> list) {
                        // 更新wifi列表
                        wifiAdapter = new WifiListAdapter(getActivity());

                        boolean isExist = false;
                        // 判断wifi是否存在
                        for (int i = 0; i < list.size(); i++) {
                            String listItem = SsidUtils.decode(list.get(i).ssid);
                            if (selectedSsid.equals(listItem)) {
                                isExist = true;
                                break;
                            }
                        }

                        // If the device's configured network is missing from its scan, a
                        // placeholder row is put first so it can still be picked. The row has rssi
                        // 100, channel 1, OPEN auth and an empty encry, and it is added only when
                        // the ESSID is non-empty.
                        if (!isExist) {
                            if ((selectedSsid != null) && (selectedSsid.length() > 0)) {
                                ApInfo sdItem = new ApInfo();
                                sdItem.ssid = selectedSsid;
                                sdItem.bssid = "";
                                sdItem.rssi = 100;
                                sdItem.channel = 1;
                                sdItem.auth = "OPEN";
                                sdItem.encry = "";
                                list.add(0, sdItem);
                            }
                        }

                        // Drops every entry whose BSSID NetworkUtils2.isFilteredBssid rejects.
                        List<ApInfo> AppinfoList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            ApInfo mApInnfo = list.get(i);
                            String SSID = SsidUtils.decode(list.get(i).ssid);
                            if (!NetworkUtils2.isFilteredBssid(list.get(i).bssid)) {
                                AppinfoList.add(mApInnfo);
                            }
                        }
                        ApInfo[] my_App = new ApInfo[0];
                        my_App = AppinfoList.toArray(my_App);
                        // 按信号强度降序排列, 强度相同时按名称排列
                        for (int i = 0; i < my_App.length; i++) {
                            for (int k = i; k <= my_App.length - 1; k++) {
                                if (my_App[i].rssi < my_App[k].rssi) {
                                    ApInfo tempApinfo = my_App[i];
                                    my_App[i] = my_App[k];
                                    my_App[k] = tempApinfo;
                                } else if (my_App[i].rssi == my_App[k].rssi) {
                                    if (my_App[i].ssid.compareTo(my_App[k].ssid) < 0) {
                                        ApInfo tempApinfo = my_App[k];
                                        my_App[k] = my_App[i];
                                        my_App[i] = tempApinfo;
                                    }
                                }

                            }
                        }
                        // Arrays.asList gives a fixed-size list view over the sorted array.
                        wifiAdapter.setItems(Arrays.asList(my_App));
                        wifiAdapter.setCurrentSsid(selectedSsid);
                        ((Activity) wifiListView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wifiListView.setAdapter(wifiAdapter);
                            }
                        });

                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }

                });

            }

            @Override
            public void onFailure(Throwable arg0) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

        });
    }

    private void promptPasswordAndConnect(final ApInfo item, final Activity activity) {
        // Only an encry of exactly "NONE" skips the dialog. Any other value asks for a password,
        // including the empty encry of the placeholder row. The dialog is prefilled with the
        // stored password for the decoded SSID, or left empty when none is stored.
        boolean needPassword = !item.encry.equals("NONE");

        final DeviceItem device = WAApplication.appInstance.currentDevice;
        if (needPassword) {
            final String ssid = SsidUtils.decode(item.ssid);
            String password = passwordStore.getPassword(ssid);
            if (password == null) {
                password = "";
            }
            final PasswordDialog dialog = new PasswordDialog(getActivity(), password, device.Name);
            String strPrompt = SkinResources.getString("Connect App");
            dialog.setPromptText(strPrompt + "" + String.format(SkinResources.getString("Please enter %s 's password"), ssid));
            dialog.setDialogListener(new PasswordDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean firstTime, final String pwd) {
                    // A password shorter than 5 characters only shows a toast and is neither
                    // stored nor sent. The dialog is dismissed either way, so the user must tap
                    // the row again.
                    if (pwd == null || pwd.length() == 0 || pwd.length() < 5) {
                        WAApplication.appInstance.showToast(activity, true, SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                    } else {
                        // Stored before connecting, so a later attempt is prefilled even if this
                        // connection fails.
                        passwordStore.savePassword(ssid, pwd);
                        connectWithPassword(item, pwd);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            connectWithPassword(item, "");
        }
    }

    /**
     * The result is not read from connectAp; ConfigCheckTask judges it two seconds later from the
     * phone's own Wi-Fi state.
     */
    private void connectWithPassword(final ApInfo requestedApInfo, final String pwd) {
        // 连接wifi
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("adddevice_Connect_to_Network"));

        final DeviceItem selectedDevice = WAApplication.appInstance.currentDevice;
        ApcliConfigAction.connectAp(selectedDevice, requestedApInfo, pwd, null);
        // Check the result after 2000 ms
        uiHandler.postDelayed(new ConfigCheckTask(this, requestedApInfo, pwd), 2000);

    }

    /**
     * Creates a new Timer on each call that runs SwitchPollTask every 3 seconds after a 3-second
     * delay. The task measures its 45-second limit from the startTime taken here, so it polls at
     * about 3, 6 and so on up to 45 seconds, and the next run times out. The task owns this timer;
     * it cancels the timer on timeout, and DeviceFoundTask cancels it when the device is found.
     */
    final void startSwitchPolling(final String uuid, final ApInfo apInfo, final String pwd) {
        // 切换到路由器
        final String ssid = SsidUtils.decode(apInfo.ssid);

        final WifiConfigBuilder builder = new WifiConfigBuilder(WAApplication.appInstance);
        final long startTime = System.currentTimeMillis();
        Timer switchTimer = new Timer();

        TimerTask task = new SwitchPollTask(this, startTime, switchTimer, ssid, builder, pwd, uuid);

        switchTimer.schedule(task, 3000, 3000);
    }

    public void onSetupComplete() {
    }

    /**
     * Posted to uiHandler so it runs on that handler's thread even when called from a timer. It
     * shows a wait message naming the device, then asks wifiHelper to move the phone to the
     * device, with connectListener reporting the result.
     */
    final void switchToDevice() {
        this.uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                final DeviceItem device = WAApplication.appInstance.currentDevice;
                String strSwitch = SkinResources.getString("Going on making Wi-Fi switched to");
                String message = strSwitch + "\n" + device.Name + ", " + SkinResources.getString("adddevice_Please_wait");
                WAApplication.appInstance.showLoading(getActivity(), true, message);

                wifiHelper.enableSwitch(true);
                wifiHelper.setCallback(connectListener);
                wifiHelper.switchTo(device);  //切换网络

                // Clears every pending message on uiHandler, including any queued check, retry or
                // device-found task, so no leftover step of the router switch runs after the phone
                // heads back to the device.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.removeCallbacks(timeoutRunnable);
            }
        });
    }

    private DeviceCallback connectListener2 = new DeviceCallback() {

        @Override
        public void onConnectFailed(DeviceItem device) {
            switchToDevice();
        }

        @Override
        public void onConnected(DeviceItem device) {
            switchToDevice();
        }

        @Override
        public void onConnectRejected(DeviceItem device) {
            switchToDevice();
        }
    };

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // 切换wifi后, 清除切换等待
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacks(timeoutRunnable);

        // Reloads on every resume, including the first one after creation, so the list matches the
        // device's current network.
        loadWifiList();
    }
}
