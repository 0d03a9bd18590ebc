/*
 * Drives the provisioning step of the add-device flow. onCreate registers this fragment as an
 * observer of h.a(). onCreateView calls setupViews, which builds a fresh SmartLinkConfigurator.
 * onActivityCreated runs startLinkTask on a new thread, which sends the Wi-Fi password and starts
 * the one-second timeout timer. update reacts to the first DEVICE_ON_LINE, caches the security
 * mode and posts waitForDeviceOnline to the main thread, which polls until the device is listed
 * and then shows success. The cancelled flag, set by onPrev, stops later step changes from
 * background timers. onDestroy releases the timers, the configurator and the observer
 * registration.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidwiimusdk.library.smartlinkver2.NotifyType;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkConfigurator;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkListener;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.storage.password.PasswordStore;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.DeviceActions.DevicePropertyCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.security.SecurityModeCache;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.h;
import org.teleal.cling.model.message.header.f;

/**
 * Link step page. It sends the Wi-Fi password through SmartLinkConfigurator and repeats SSDP
 * searches every second until EasyLinkConstants.MAX_LINK_DURATION passes. After the first
 * DEVICE_ON_LINE notification it polls DeviceManager until that uuid appears with the reported IP,
 * then shows the success step.
 */
public class FragEasyNewLinkConfig extends FragEasyNewLinkBackBase implements Observer {

    /**
     * Cached across onCreateView calls: it is inflated only while null, and otherwise detached
     * from its previous parent and reused.
     */
    private View rootView = null;
    private AnimationDrawable loadingAnimation = null;

    private ImageView statusImage;
    private TextView failMessageView;

    /**
     * Set by onPrev and cleared by setupViews. showRetryStep, showRetryStepIfActive,
     * waitForDeviceOnline and onDeviceReady return early while it is true, so timer callbacks
     * cannot move the wizard after the user goes back.
     */
    private boolean cancelled = false;
    /**
     * Last SSID from NetworkUtils2.getWifiInfo(), refreshed in setupViews and whenever Wi-Fi
     * reports enabled.
     */
    private String connectedSsid = null;
    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the fragment; connectDeviceAsync posts to it.
     */
    Handler mainHandler = new Handler();
    /**
     * The two-second polling timer from waitForDeviceOnline. It is cancelled on a match, after 40
     * s, or in onDestroy.
     */
    private Timer checkTimer = null;
    // 高效连接库
    public static SmartLinkConfigurator smartLinkHelper;

    /**
     * Registered in onResume and unregistered in onPause. Only WIFI_STATE_ENABLED is handled;
     * every other state leaves connectedSsid unchanged.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1 != null && arg0 != null) {
                int state = arg1.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (state) {
                    case WifiManager.WIFI_STATE_ENABLED: {
                        WifiInfo info = NetworkUtils2
                                .getWifiInfo();
                        if (info == null)
                            return;
                        connectedSsid = info.getSSID();
                        if ((connectedSsid == null))
                            return;
                    }
                    break;
                }
            }
        }
    };
    private IntentFilter wifiFilter;
    /**
     * Reset by startLinkTask and set by update, so only the first DEVICE_ON_LINE of a link attempt
     * starts the connection.
     */
    private AtomicBoolean deviceOnline = new AtomicBoolean(false);

    public FragEasyNewLinkConfig() {
        new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (loadingAnimation != null)
                            loadingAnimation.stop();
                        statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                        failMessageView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                        Handler handle = new Handler();
                        handle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = getActivity();
                                ActivityStack.getInstance().removeActivity(activity);
                                Intent intent = new Intent(getActivity(), MusicContentPagersActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }
                        }, 1000);
                        break;
                    default:
                        break;
                }
            }

        };
    }

    public void initUi() {
    }

    /**
     * easyLinkTimer drives checkLinkTimeout once a second; startTime is the baseline it measures
     * against.
     */
    Timer easyLinkTimer = null;
    long startTime = 0;

    /**
     * Shared teardown for timeout and device-online. It detaches from h.a(), cancels the link
     * timer, then stops and releases the configurator. Unlike onPrev and onDestroy, it leaves
     * smartLinkHelper non-null.
     */
    private void stopLink() {
        h.a().deleteObserver(this);
        if (easyLinkTimer != null) {
            easyLinkTimer.cancel();
        }
        if (smartLinkHelper != null) {
            smartLinkHelper.stop();
            smartLinkHelper.stopSearch();
            smartLinkHelper.unregister();
            smartLinkHelper.release();
        }
    }

    private void showRetryStep() {
        if (cancelled) {
            return;
        }
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_RETRY);
    }

    /**
     * Like showRetryStep, but it also returns when the fragment has no activity or the activity is
     * not a LinkDeviceAddActivity.
     */
    private void showRetryStepIfActive() {
        if (cancelled) {
            return;
        }
        if (getActivity() == null)
            return;

        if (getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_RETRY);
        }
    }


    /**
     * Runs on the Timer thread each second. Any tick where now - startTime exceeds
     * MAX_LINK_DURATION ends the attempt with a toast and the retry step. Every earlier tick just
     * sends another search.
     */
    private void checkLinkTimeout() {
        long now = System.currentTimeMillis();

        if (now - startTime > EasyLinkConstants.MAX_LINK_DURATION) {
            AppLogger.debug("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.appInstance.upnpService.c().search();
            stopLink();
            if (getActivity() != null) {
                String strFailed = SkinResources.getString("adddevice__connect_fail");
                WAApplication.appInstance.showToast(getActivity(), true, strFailed);
            }

            showRetryStepIfActive();
        } else {
            sendSsdpSearch();
        }
    }

    /**
     * upnpService is null-checked because the application may not have it bound yet.
     */
    private void sendSsdpSearch() {
        AndroidUpnpService upnpService = WAApplication.appInstance.upnpService;
        if (upnpService != null) {
            upnpService.c().a(new f());
        }
    }

    /**
     * Requires setupViews to have created smartLinkHelper and the host to be a
     * LinkDeviceAddActivity. Any earlier timer is cancelled first, so repeated runs do not stack.
     * With delay 0, the first tick fires at once with elapsed time near zero and only sends a
     * search. startTime is set again after scheduling, and that later value is the one
     * checkLinkTimeout compares against.
     */
    final Runnable startLinkTask = new Runnable() {

        @Override
        public void run() {
            if (easyLinkTimer != null)
                easyLinkTimer.cancel();
            AppLogger.debug("EZLINK", "开始发 ssdp:easylink");
            sendSsdpSearch();
            startTime = System.currentTimeMillis();
            easyLinkTimer = new Timer();
            easyLinkTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkLinkTimeout();
                }

            }, 0, 1000);

            startTime = System.currentTimeMillis();
            deviceOnline.set(false);
            String pwd = ((LinkDeviceAddActivity) getActivity()).getWifiPassword();
            smartLinkHelper.setProductType(ProductType.MAINMUZO);
            // Each profile map from the configurator is passed unchanged to h.a().a.
            smartLinkHelper.setListener(new SmartLinkListener() {
                @Override
                public void onResult(Map profile) {
                    h.a().a(profile);
                }
            });
            AppLogger.debug("EZLINK", "开始发密码");
            smartLinkHelper.start(pwd);
        }
    };

    private void startLinkThread() {
        Thread linkThread = new Thread(startLinkTask);
        linkThread.start();
    }

    private void prepareLink() {
    }

    /**
     * Marks the fragment cancelled before tearing down, so in-flight timer callbacks stop
     * advancing the wizard. It then nulls the configurator and returns to the WPS step.
     */
    @Override
    public void onPrev() {
        super.onPrev();
        cancelled = true;
        if (easyLinkTimer != null)
            easyLinkTimer.cancel();
        if (smartLinkHelper != null) {
            smartLinkHelper.stop();
            smartLinkHelper.stopSearch();
            smartLinkHelper.unregister();
            smartLinkHelper.release();
            smartLinkHelper = null;
        }

        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_WPS);
    }

    public void initLinkState() {
        prepareLink();
        checkRootView();
    }

    /**
     * Runs on every onCreateView. It clears cancelled so a re-shown fragment can advance again. It
     * hides the next button while keeping its space.
     */
    public void setupViews() {
        cancelled = false;
        WAApplication.appInstance.getResources();
        TextView lblRetry = (TextView) rootView.findViewById(R.id.vtxt11);
        TextView lblStat = (TextView) rootView.findViewById(R.id.vtxt12);
        ImageView imgThrob = (ImageView) rootView.findViewById(R.id.vimg21);

        setPrevText(rootView, SkinResources.capitalize(SkinResources.getString("adddevice_BACK")));
        setNextText(rootView, SkinResources.getString("adddevice_Next"));
        setTitleText(rootView, SkinResources.capitalize(SkinResources.getString("adddevice_Please_wait")));
        setNextVisibleInvisible(rootView, false);
        setTitleVisible(rootView, true);

        WifiInfo info = NetworkUtils2.getWifiInfo();

        if (info != null) {
            connectedSsid = info.getSSID();
        }

        // An existing configurator is stopped and replaced, so startLinkTask always uses one
        // created with the current activity.
        if (smartLinkHelper != null) {
            smartLinkHelper.stop();
            smartLinkHelper = null;
        }
        smartLinkHelper = new SmartLinkConfigurator(getActivity());

    }

    public void checkRootView() {
        if (rootView == null)
            return;
    }

    /**
     * Linking starts only here, after onCreateView has built smartLinkHelper and the activity
     * exists for the cast in startLinkTask.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startLinkThread();
    }

    /**
     * addObserver here pairs with deleteObserver in stopLink and onDestroy. The filter built here
     * is used by onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActivity();
        wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        h.a().addObserver(this);

        new PasswordStore(getActivity());
    }

    /**
     * A View can have only one parent, so the cached root is removed from its old container before
     * being returned again. Adding it again while attached would throw IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_config, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        setupViews();
        initUi();
        initLinkState();
        initListeners(rootView);
        return rootView;
    }

    /**
     * Tears down everything startLinkTask and waitForDeviceOnline may have started, and also nulls
     * the static configurator.
     */
    @Override
    public void onDestroy() {
        h.a().deleteObserver(this);
        if (easyLinkTimer != null) {
            easyLinkTimer.cancel();
        }
        if (smartLinkHelper != null) {
            smartLinkHelper.stop();
            smartLinkHelper.stopSearch();
            smartLinkHelper.unregister();
            smartLinkHelper.release();
            smartLinkHelper = null;
        }
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
            System.gc();
        }
    }

    /**
     * Balanced with the registration in onResume, so the receiver is active only while the
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(wifiStateReceiver, wifiFilter);
    }

    /**
     * Holds the "uuid:"-prefixed id set in waitForDeviceOnline; the property callback reads it.
     */
    private String targetUuid = "";

    /**
     * Synchronized so that two notifications cannot both pass the deviceOnline check. Only an
     * h.c_2 carrying DEVICE_ON_LINE is handled, and only the first one per attempt. It stops
     * linking at once and reads the UUID, IP and SECURITY_MODE entries from the map.
     */
    @Override
    public synchronized void update(Observable arg0, Object arg1) {
        if (arg1 instanceof h.c_2) {
            h.c_2 notification = (h.c_2) arg1;
            NotifyType notifyType = notification.b();

            boolean b = deviceOnline.get();
            if (notifyType == NotifyType.DEVICE_ON_LINE && !b) {
                AppLogger.info("EZLINK", "Device on line success");
                deviceOnline.set(true);
                stopLink();
                Map<String, String> map = notification.a();
                String uuid = map.get("UUID");
                String ip = map.get("IP");
                String securityMode = map.get("SECURITY_MODE").toString();

                SecurityModeCache.put(ip, securityMode);
                connectDeviceAsync(ip, uuid, securityMode);
            }

        }

    }

    /**
     * Runs on mainHandler's thread. The uuid is normalised: "abc" becomes "uuid:abc", while
     * "uuid:abc" is kept as is. A property request adds a DeviceItem directly. Meanwhile, every
     * 2000 ms a check looks for the device. Ticks at 0, 2000 … 40000 ms poll, because the test is
     * strictly greater than 40000; the tick near 42000 ms shows the retry step.
     */
    private void waitForDeviceOnline(String uuid, String ipToConnect, String securityMode) {
        if (cancelled) {
            return;
        }

        AppLogger.debug("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        WAApplication.appInstance.upnpService.c().search();

        if (!uuid.contains("uuid:")) {
            targetUuid = "uuid:" + uuid;
        } else {
            targetUuid = uuid;
        }
        // On success, a master DeviceItem with the normalised uuid is put into DeviceManager. A
        // failure does nothing, leaving the timer to rely on SSDP discovery.
        DeviceActions.getDeviceProperty(ipToConnect, securityMode, new DevicePropertyCallback() {

            @Override
            public void onSuccess(String ip, DeviceProperty devStatus) {
                DeviceItem item = new DeviceItem();
                item.uuid = targetUuid;
                item.IP = ipToConnect;
                item.pendSlave = "master";
                item.devStatus = devStatus;
                item.ssidName = devStatus.ssid;
                item.Name = devStatus.DeviceName;
                item.devInfoExt.upnp_version = Integer.parseInt(devStatus.upnp_version);

                AppLogger.debug("EZLINK", "设备直接上线, create deviceitem 添加到列表 ");
                DeviceManager.getInstance().putDevice(item.uuid, item);

            }

            @Override
            public void onFailure(Throwable error) {

            }

        });

        final long startMillis = System.currentTimeMillis();

        checkTimer = new Timer();
        checkTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startMillis > 40000L) {
                    AppLogger.debug("EZLINK", "MAX_CHECKING_DURATION  超时");
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    showRetryStep();
                } else {
                    String deviceUuid = uuid;
                    if (!deviceUuid.contains("uuid:")) {
                        deviceUuid = "uuid:" + uuid;
                    }
                    DeviceManager manager = DeviceManager.getInstance();
                    DeviceItem deviceItem = manager.getDeviceByUuid(deviceUuid);
                    // Both the uuid and the IP must match, so an entry for the same device at an
                    // older IP keeps the loop waiting.
                    if (deviceItem != null && deviceItem.IP.equals(ipToConnect)) {
                        AppLogger.debug("EZLINK", "设备上线了 connected  " + deviceItem.ssidName);
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        onDeviceReady(deviceItem);
                    }
                    // A search is sent on every polling tick, including the one that finds the
                    // device.
                    WAApplication.appInstance.upnpService.c().search();
                }
            }

        }, 0, 2000);

    }

    /**
     * Posting to mainHandler moves waitForDeviceOnline off the thread that delivered the
     * notification. An exception thrown synchronously inside it shows a toast and exits the link
     * flow; exceptions later, in the timer, are not caught here.
     */
    private void connectDeviceAsync(final String ipToConnect, final String uuid, final String securityMode) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    waitForDeviceOnline(uuid, ipToConnect, securityMode);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        String strFailed = SkinResources.getString("adddevice_Success");

                        WAApplication.appInstance.showToast(getActivity(), true, strFailed);
                        ((LinkDeviceAddActivity) getActivity()).exitLink();
                    }
                }

            }

        };
        mainHandler.post(r);
    }

    /**
     * Called from the polling timer thread. It hands the found item to the activity and switches
     * to the success step, unless the user has already gone back.
     */
    private void onDeviceReady(DeviceItem deviceItem) {
        if (cancelled) {
            return;
        }

        ((LinkDeviceAddActivity) getActivity()).setLinkedDevice(deviceItem);
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_SUCCESS);

    }

}
