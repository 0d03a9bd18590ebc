/*
 * Runs the network setup step for a Doss device. Building the view makes a fresh
 * SmartLinkConfigurator and starts linking right away on a worker thread, while a one-second timer
 * moves a progress wheel by elapsed time and repeats the device search until MAX_LINK_DURATION.
 * The first DEVICE_ON_LINE notification in update stops linking, caches the reported security mode
 * by IP, and passes the device IP and UUID to a FragEasyLinkDeviceStatus that
 * LinkDeviceAddActivity shows. Pausing only raises a flag, and the next timer tick ends the
 * attempt. The configurator sits in a static field shared by all instances of this class.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.zalsabex.SkinResources;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkDeviceStatus;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.h;
import org.teleal.cling.model.message.header.f;

public class FragEasyLinkConfig_Doss extends FragEasyLinkBackBase implements Observer
{
    public static SmartLinkConfigurator smartLinker;
    private View rootView = null;
    private ProgressWheel progressWheel = null;
    private TextView devicesSettingView = null;
    Handler mainHandler = new Handler();


    private AtomicBoolean deviceFound = new AtomicBoolean(false);
    Timer uiTimer = null;
    long startTime = 0;
    TextView hintText;
    TextView progressText;
    TextView configNetText;


    /**
     * Builds a handler on the constructing thread. For message 1 it waits 1000 ms, removes the
     * host activity from ActivityStack, opens MusicContentPagersActivity with
     * FLAG_ACTIVITY_SINGLE_TOP and finishes the host.
     */
    public FragEasyLinkConfig_Doss()
    {
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 1)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            ActivityStack.getInstance().removeActivity(getActivity());
                            Intent intent = new Intent(getActivity(), MusicContentPagersActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(intent);
                            getActivity().finish();

                        }
                    }, 1000);
                }
            }
        };
    }

    /**
     * Ends the attempt: unregisters the observer, cancels the progress timer, then calls release,
     * stop, stopSender and stopReceiver in that order. It leaves smartLinker set;
     * releaseSmartLinker is the path that clears it.
     */
    private void stopLinkProcess()
    {
        h.a().deleteObserver(this);
        if (uiTimer != null)
        {
            uiTimer.cancel();
        }
        if (smartLinker != null)
        {
            smartLinker.release();
            smartLinker.stop();
            smartLinker.stopSender();
            smartLinker.stopReceiver();
        }
    }

    /**
     * Posted to the main thread by tickProgress on timeout; does nothing once the fragment is
     * detached.
     */
    private void retryLink()
    {
        if (getActivity() == null)
        {
            return;
        }
        if (getActivity() instanceof LinkDeviceAddActivity)
        {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }

    private void searchDevices()
    {
        if (WAApplication.appInstance.upnpService != null)
        {
            WAApplication.appInstance.upnpService.c().a(new f());
        }
    }

    /**
     * Runs on its own thread from startLinkThread and sends one search before the timer starts, so
     * searching begins at once. deviceFound is cleared before the configurator starts, so update
     * accepts the next online notification.
     */
    final Runnable linkRunnable = new Runnable()
    {
        public void run()
        {
            if (uiTimer != null)
            {
                uiTimer.cancel();
            }
            AppLogger.log("MUZO-UI", "ezlink start ssdp:easylink");
            searchDevices();
            startTime = System.currentTimeMillis();
            uiTimer = new Timer();
            uiTimer.scheduleAtFixedRate(new TimerTask()
            {
                public void run()
                {
                    // onPause only sets paused; the next tick ends the attempt here, which cancels
                    // this timer, but tickProgress still runs for that tick.
                    if (paused)
                    {
                        stopLinkProcess();
                    }
                    tickProgress();
                }
            }, 0, 1000);//1s
            startTime = System.currentTimeMillis();
            deviceFound.set(false);
            String lastGoodSsid = ((LinkDeviceAddActivity) getActivity()).getLastGoodSsid();
            smartLinker.setProductType(ProductType.MAINMUZO);
            smartLinker.setListener(new SmartLinkListener() {
                @Override
                public void onResult(Map results) {
                    h.a().a(results);
                }
            });

            smartLinker.start(lastGoodSsid);
        }
    };

    private void tickProgress()
    {
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > EasyLinkConstants.MAX_LINK_DURATION)
        {
            AppLogger.log("MUZO-UI", "ezlink MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            // On timeout a plain search is sent before stopping. Because stopLinkProcess cancels
            // this timer, the branch runs once per attempt, followed by the toast and the posted
            // retry step.
            WAApplication.appInstance.upnpService.c().search();

            stopLinkProcess();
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
                    progressWheel.setMaxProgressStandard(EasyLinkConstants.MAX_LINK_DURATION);
                    // Progress is elapsed time measured against MAX_LINK_DURATION, so at half the
                    // maximum the wheel gets half its range. The percentage label is set only once
                    // the wheel reports a value other than zero.
                    progressWheel.setProgressStardard((int) (elapsed));
                    int cur = progressWheel.currentProgress();
                    if (cur != 0)
                    {
                        String per = String.valueOf(cur) + "%";
                        progressWheel.setText(per);
                    }
                }
            });
            // Repeated on every tick while the attempt runs.
            searchDevices();
        }
    }

    /**
     * Set by onPause, cleared by resetAndStart, and read on the timer thread.
     */
    private boolean paused = false;

    /**
     * Clears paused before starting, so the first tick of the new attempt does not stop it at
     * once.
     */
    private void resetAndStart()
    {
        paused = false;
        startLinkThread();
    }

    private void startLinkThread()
    {
        new Thread(linkRunnable).start();
    }

    /**
     * Full teardown for back navigation: stops the attempt, then releases the configurator and
     * clears the shared field. initViews makes a new one when the view is built again.
     */
    private void releaseSmartLinker()
    {
        h.a().deleteObserver(this);
        stopLinkProcess();
        if (smartLinker != null)
        {
            smartLinker.release();
            smartLinker = null;
        }
    }

    @Override
    public void onPrevClicked()
    {
        super.onPrevClicked();
        releaseSmartLinker();
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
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
                    stopLinkProcess();
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
                }
            });
        }
    }

    public void styleProgressWheel()
    {
        progressWheel.setTextColor(Color.BLACK);
        progressWheel.setBarColor(Color.RED);
        progressWheel.setRimColor(Color.LTGRAY);

        onLinkHook();


    }

    /**
     * Empty hook called at the end of styleProgressWheel, which a subclass can override to adjust
     * the wheel further.
     */
    public void onLinkHook()
    {

    }

    /**
     * Fills each text from SkinResources when the layout has that view. txtWait is used without a
     * null check, so the layout must contain txt_wait. The shared configurator is replaced last,
     * and onCreateView starts linking right after this.
     */
    public void initViews()
    {
        configNetText = (TextView)rootView.findViewById(R.id.txt_config_net);
        TextView txtWait = (TextView)rootView.findViewById(R.id.txt_wait);

        if (configNetText != null)
        {
            configNetText.setText(SkinResources.getString("Configuring your network"));
        }
        hintText = (TextView)rootView.findViewById(R.id.tv_label1);
        if (hintText != null)
        {
            String stext = SkinResources.getString("Please complete the operation within 1 minute");
            hintText.setText(stext);
        }

        progressText = (TextView)rootView.findViewById(R.id.progress_text);
        if (progressText != null)
        {
            String s =
                SkinResources.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne");
            progressText.setText(s);
        }

        txtWait.setText(SkinResources.getString("devicelist_Please_wait"));
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.dev_search_progressbar);

        ProgressBar progressView = (ProgressBar) rootView.findViewById(R.id.progress_ezlink);
        setPrevText(rootView, SkinResources.capitalize(SkinResources.getString("adddevice_BACK")));
        setNextText(rootView, SkinResources.capitalize(SkinResources.getString("adddevice_NEXT")));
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
     * Linking starts here rather than in onResume, so every view creation starts a new attempt;
     * the inflated view is kept and reused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle swobj)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_link_config_doss, null);
        }
        initViews();
        bindClickListener();
        styleProgressWheel();
        setupStepListeners(rootView);
        resetAndStart();
        return rootView;
    }

    /**
     * Unregisters the observer, then releases the configurator and clears the shared field.
     */
    @Override
    public void onDestroy()
    {
        h.a().deleteObserver(this);

        if (smartLinker != null)
        {
            smartLinker.release();
            smartLinker = null;
        }

        super.onDestroy();
    }

    /**
     * Only flags the pause; the progress timer acts on it at its next tick.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
    }

    /**
     * Registers for notifications but does not restart linking, which onCreateView began.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        h.a().addObserver(this);

    }


    /**
     * Synchronized and guarded by deviceFound, so only the first DEVICE_ON_LINE notification per
     * attempt is handled. The map must carry SECURITY_MODE, which is cached by IP before the timer
     * is cleared and the device is passed on.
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
                stopLinkProcess();
                Map<String, String> inf = clingUpdate.a();
                String uuid = inf.get("UUID");
                String targetIP = inf.get("IP");
                String SECURITY_MODE = inf.get("SECURITY_MODE").toString();
                com.galsaza.action.security.SecurityModeCache.put(targetIP, SECURITY_MODE);
                AppLogger.log("MUZO-UI", "ezlink 收到设备IP，关闭  uitimer");
                // Setting uiTimer to null means a later linkRunnable run has no old timer to
                // cancel.
                if (uiTimer != null)
                {
                    uiTimer.cancel();
                    uiTimer = null;
                }
                linkDevice(targetIP, uuid);
            }
        }
    }

    /**
     * Posts to the main thread a FragEasyLinkDeviceStatus set up with the device IP and UUID,
     * shown through the host activity. If that throws, onLinkFailed is called when the fragment is
     * still attached.
     */
    private void linkDevice(final String ip, final String uuid)
    {
        Runnable r8 = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    FragEasyLinkDeviceStatus frag = new FragEasyLinkDeviceStatus();
                    frag.setDeviceIp(ip);
                    frag.setDeviceUuid(uuid);
                    AppLogger.log("MUZO-UI", "ezlink link device status");
                    ((LinkDeviceAddActivity) getActivity()).showFragment(frag, true);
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

}
