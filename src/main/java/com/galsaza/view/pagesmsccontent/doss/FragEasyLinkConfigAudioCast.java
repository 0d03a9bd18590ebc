/*
 * Runs the network setup step for an AudioCast device. While the fragment is resumed, it starts a
 * SmartLinkConfigurator on a worker thread with the host activity's last good SSID. A one-second
 * timer moves a progress wheel and repeats the device search until MAX_LINK_DURATION passes. The
 * first DEVICE_ON_LINE notification reaching update stops linking, caches the reported security
 * mode and starts a two-second poll of DeviceManager for the device with the reported UUID and IP.
 * Success, timeout and back navigation each end in a step change on LinkDeviceAddActivity, and the
 * configurator sits in a static field shared by every instance.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidwiimusdk.library.smartlinkver2.SmartLinkConfigurator;
import com.androidwiimusdk.library.smartlinkver2.NotifyType;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkListener;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.views.view.progress.ProgressWheel;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.h;
import org.teleal.cling.model.message.header.f;

/**
 * Must be hosted by LinkDeviceAddActivity, because several paths cast getActivity() to it without
 * checking the type first.
 */
public class FragEasyLinkConfigAudioCast extends FragEasyLinkBackBase implements Observer
{
    private View rootView = null;
    private ProgressWheel progressWheel = null;
    private TextView devicesSettingView = null;
    private TextView promptText;
    private TextView emailText;
    private TextView waitText;
    private TextView configNetText;
    /**
     * Static, so one configurator is shared by all instances of this class. initViews releases any
     * earlier one before making a new one, and onPrevClicked and onDestroy release it and set it
     * to null.
     */
    public static SmartLinkConfigurator smartLinker;
    /**
     * Bound to the looper of the thread that constructs the fragment; timer threads post their UI
     * work through it.
     */
    Handler mainHandler = new Handler();
    /**
     * Set only by onPrevClicked and cleared by initViews. postRetry and onDeviceConnected check it
     * so that late results cannot change the step after the user has gone back.
     */
    private boolean stopped = false;
    /**
     * Two-second poll made by startDeviceCheck; it is cancelled on success, on its own timeout and
     * in onDestroy.
     */
    private Timer checkTimer = null;
    /**
     * Lets update handle only the first online notification of an attempt; linkRunnable clears it
     * when a new attempt begins.
     */
    private AtomicBoolean deviceFound = new AtomicBoolean(false);
    Timer uiTimer = null;
    /**
     * Start of the current attempt; tickProgress measures elapsed time from here.
     */
    long startTime = 0;

    public FragEasyLinkConfigAudioCast()
    {
    }

    /**
     * Ends the current attempt but keeps the configurator: unregisters the observer, cancels the
     * progress timer and stops sending and receiving. It is reached from timer threads, update and
     * lifecycle callbacks, so it can run more than once per attempt.
     */
    private void stopLinking()
    {
        h.a().deleteObserver(this);
        if (uiTimer != null)
        {
            uiTimer.cancel();
        }
        if (smartLinker != null)
        {
            smartLinker.stop();
            smartLinker.stopSender();
            smartLinker.stopReceiver();
        }
    }

    /**
     * Called from the device-check timer thread; it posts the retry step to the main thread unless
     * the user has already gone back. Unlike retryLink, it checks stopped rather than whether the
     * fragment is attached.
     */
    private void postRetry()
    {
        if (stopped)
        {
            return;
        } else if (mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {

                public void run()
                {
                    if (getActivity() instanceof LinkDeviceAddActivity)
                    {
                        ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
                    }
                }
            });
            return;
        }
    }

    /**
     * Runs on the main thread; tickProgress posts it there. It does nothing
     * once the fragment is detached.
     */
    private void retryLink()
    {
        if (getActivity() == null)
        {
            return;
        }
        if (getActivity() instanceof LinkDeviceAddActivity)
        {
            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }

    /**
     * Skipped while the application has no upnpService yet; otherwise it passes a new f instance
     * to the service's search.
     */
    private void searchDevices()
    {
        if (WAApplication.appInstance.upnpService != null)
        {
            WAApplication.appInstance.upnpService.c().a(new f());
        }
    }

    /**
     * Runs on its own thread from startLinkThread. The old progress timer is cancelled and
     * startTime reset before the configurator starts, so ticks from an earlier attempt stop and
     * elapsed time counts from this one. It needs smartLinker from initViews and a
     * LinkDeviceAddActivity host.
     */
    final Runnable linkRunnable = new Runnable() {
        public void run() {
            if (uiTimer != null) {
                uiTimer.cancel();
            }
            startTime = System.currentTimeMillis();
            uiTimer = new Timer();
            uiTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    tickProgress();
                }
            }, 0, 1000);//1s
            deviceFound.set(false);
            String lastGoodSsid = ((LinkDeviceAddActivity)getActivity()).getLastGoodSsid();

            smartLinker.setProductType(ProductType.MAINMUZO);
            // Results are only forwarded here; this fragment reacts to an arriving device in
            // update, not in the listener.
            smartLinker.setListener(new SmartLinkListener() {
                @Override
                public void onResult(Map results) {
                    h.a().a(results);
                }
            });

            smartLinker.start(lastGoodSsid);
        }
    };
    /**
     * Runs once a second on the progress timer thread. Past MAX_LINK_DURATION it stops linking,
     * which cancels this timer so the timeout branch runs once, then shows the timeout toast and
     * posts the retry step. Otherwise it posts a wheel update and searches again.
     */
    private void tickProgress()
    {
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > EasyLinkConstants.MAX_LINK_DURATION)
        {
            stopLinking();
            if (getActivity() != null)
            {
                String Wi_Fi_Setup_Timeout = SkinResources.getString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.appInstance.showToast(getActivity(), true, Wi_Fi_Setup_Timeout);
            }
            mainHandler.post(new Runnable()
            {
                public void run()
                {
                    retryLink();
                }
            });
        }
        else
        {
            mainHandler.post(new Runnable()
            {
                public void run()
                {
                    // This is an offset counted back from the end: with elapsed at a quarter of
                    // MAX_LINK_DURATION, remaining is minus three quarters of it. The wheel's
                    // reading plus 100 becomes the label, and the label is left alone while that
                    // sum is zero.
                    long remaining = -(EasyLinkConstants.MAX_LINK_DURATION - elapsed);
                    progressWheel.setMaxProgressStandard(EasyLinkConstants.MAX_LINK_DURATION);
                    progressWheel.setProgressStardard((int) (remaining));
                    int cur = progressWheel.currentProgress() + 100;
                    if (cur != 0)
                    {
                        String per = String.valueOf(cur) + "%";
                        progressWheel.setText(per);
                    }

                }
            });
            // The search repeats on every tick while the attempt runs, not just once at the start.
            searchDevices();
        }

    }

    private void startLinking()
    {
        startLinkThread();
    }

    /**
     * Each call starts a new thread. onResume calls it on every resume, after onPause has stopped
     * the previous attempt.
     */
    private void startLinkThread()
    {
        new Thread(linkRunnable).start();
    }

    /**
     * Sets stopped before tearing down, so a pending device check or retry post cannot replace the
     * WPS step shown here. The configurator is released and cleared, and initViews makes a new one
     * if the view is built again.
     */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        stopped = true;
        h.a().deleteObserver(this);
        stopLinking();
        if (smartLinker != null)
        {
            smartLinker.release();
            smartLinker = null;
        }
        ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
    }

    /**
     * Binds only when devicesSettingView is set; a click ends the attempt and shows the device
     * settings step.
     */
    public void bindClickListener()
    {
        if (devicesSettingView != null)
        {
            devicesSettingView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    stopLinking();
                    ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                }
            });
        }
    }

    public void styleProgressWheel()
    {
        progressWheel.setTextColor(Color.BLACK);
        progressWheel.setBarColor(Color.RED);
        progressWheel.setRimColor(Color.LTGRAY);
    }

    /**
     * Resets stopped for a new visit, fills each text from SkinResources when the layout has that
     * view, and shows only the next button. It then replaces the shared configurator with one tied
     * to the current activity, which must happen before onResume starts linking.
     */
    public void initViews()
    {
        stopped = false;
        progressWheel = (ProgressWheel)rootView.findViewById(R.id.dev_search_progressbar);
        configNetText = (TextView)rootView.findViewById(R.id.txt_config_net);
        waitText = (TextView)rootView.findViewById(R.id.txt_wait);
        promptText = (TextView)rootView.findViewById(R.id.dev_search_prompt);
        emailText = (TextView)rootView.findViewById(R.id.dev_search_email);
        if (emailText != null)
        {
            emailText.setText(SkinResources.getString("support@vendor.example"));
        }

        if (promptText != null)
        {
            String prompt_text = SkinResources.getString("If you listen AudioCast error tone, please return and re-operation.");
            promptText.setText(prompt_text);
        }

        if (waitText != null)
        {
            waitText.setText(SkinResources.getString("devicelist_Please_wait"));
        }

        if (configNetText != null)
        {
            configNetText.setText(SkinResources.getString("Configuring your AudioCast network"));
        }

        ProgressBar progressView = (ProgressBar)rootView.findViewById(R.id.progress_ezlink);

        setNextText(rootView, SkinResources.getString("adddevice_NEXT"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, true);
        if (smartLinker != null)
        {
            smartLinker.release();
            smartLinker = null;
        }
        smartLinker = new SmartLinkConfigurator(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    /**
     * The inflated view is kept and reused, but initViews still runs each time and so replaces the
     * configurator.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle swobj)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_link_config_audiocast, null);
        }
        initViews();
        bindClickListener();
        styleProgressWheel();
        setupStepListeners(rootView);
        return rootView;
    }

    /**
     * Unlike onPause, this also cancels the device-check poll and releases the configurator.
     */
    @Override
    public void onDestroy()
    {
        h.a().deleteObserver(this);
        stopLinking();
        if (checkTimer != null)
        {
            checkTimer.cancel();
        }
        if (smartLinker != null)
        {
            smartLinker.release();
            smartLinker = null;
        }
        super.onDestroy();
    }

    /**
     * Stops the attempt but keeps the configurator, so onResume can start a fresh attempt with it.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        stopLinking();
    }

    /**
     * Registers for notifications before starting, so a device reported during the new attempt
     * reaches update.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        h.a().addObserver(this);
        startLinking();
    }

    /**
     * Synchronized and guarded by deviceFound, so only the first DEVICE_ON_LINE notification of an
     * attempt starts a device check; repeats and other types are ignored. The map must contain
     * SECURITY_MODE because toString is called on it.
     */
    @Override
    public synchronized void update(Observable observable, Object data)
    {

        if (data instanceof h.c_2)
        {
            h.c_2 clingUpdate = (h.c_2) data;
            NotifyType t = clingUpdate.b();
            boolean found = deviceFound.get();
            if (t == NotifyType.DEVICE_ON_LINE && found == false)
            {
                deviceFound.set(true);
                stopLinking();

                Map<String, String> inf = clingUpdate.a();
                String uuid = inf.get("UUID");
                String targetIP = inf.get("IP");
                String SECURITY_MODE = inf.get("SECURITY_MODE").toString();
                com.galsaza.action.security.SecurityModeCache.put(targetIP, SECURITY_MODE);
                connectDevice(targetIP, uuid);
            }
        }
    }

    /**
     * UUID the poll looks up; once set, it always carries the uuid: prefix.
     */
    String targetUuid = "";

    /**
     * Runs on the main thread through connectDevice. A search is sent even when stopped, but no
     * poll starts in that case.
     */
    private void startDeviceCheck(final String uuid, final String ip)
    {
        AppLogger.log("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        WAApplication.appInstance.upnpService.c().search();
        if (stopped)
        {
            return;
        }

        // Puts the UUID in the prefixed form used for lookup: 1234 becomes uuid:1234, while
        // uuid:1234 stays as it is.
        if (!uuid.contains("uuid:"))
        {
            targetUuid = "uuid:" + uuid;
        }
        else
        {
            targetUuid = uuid;
        }

        // With a 2000 ms period starting at once, about 20 polls run before 40000 ms pass and the
        // retry step is posted.
        final long MAX_CHECKING_DURATION = 40000;

        final long started = System.currentTimeMillis();

        checkTimer = new Timer();
        checkTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                long current_clock = System.currentTimeMillis();

                long elapsed = current_clock - started;
                if (elapsed > MAX_CHECKING_DURATION)
                {
                    AppLogger.log("EZLINK", "MAX_CHECKING_DURATION  超时");
                    if (checkTimer != null)
                    {
                        checkTimer.cancel();
                    }

                    postRetry();
                    return;
                }

                DeviceItem findDevice = DeviceManager.getInstance().getDeviceByUuid(targetUuid);

                // Both UUID and IP must match, so a device still listed under an older address
                // does not count as connected.
                if (findDevice != null && findDevice.IP.equals(ip))
                {
                    AppLogger.log("EZLINK", "设备上线了 connected  " + findDevice.ssidName);
                    if (checkTimer != null)
                    {
                        checkTimer.cancel();
                    }

                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    onDeviceConnected(findDevice);
                }

                // A search is sent on every tick, including the one that finds the device.
                WAApplication.appInstance.upnpService.c().search();

            }
        }, 0, 2000);//2s
    }

    /**
     * Posts the check to the main thread. Any exception while starting it is reported through
     * onLinkFailed if the fragment is still attached.
     */
    private void connectDevice(final String ip, final String uuid)
    {
        Runnable r8 = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    startDeviceCheck(uuid, ip);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (getActivity() != null)
                    {
                        ((LinkDeviceAddActivity) getActivity()).onLinkFailed();
                    }
                }
            }
        };

        mainHandler.post(r8);
    }


    /**
     * Returns early once the user has gone back or the fragment is detached. The device is stored
     * on the activity on the calling timer thread, and only the step change is posted to the main
     * thread.
     */
    private void onDeviceConnected(DeviceItem dev)
    {
        if (stopped || getActivity() == null)
        {
            return;
        }
        ((LinkDeviceAddActivity)getActivity()).setLinkedDevice(dev);
        if (mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {

                public void run()
                {
                    if (getActivity() instanceof LinkDeviceAddActivity)
                    {
                        ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
                    }
                }
            });
        }

}

}
