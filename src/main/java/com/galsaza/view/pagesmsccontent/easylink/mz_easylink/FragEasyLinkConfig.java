/*
 * Drives the Wi-Fi password step of a device-adding flow. It shows the phone's current SSID with
 * any password saved for it, then sends that password to a speaker through SmartLinkConfigurator
 * on a background thread and waits for the device to report back. Results arrive in update() as
 * Observer notifications. The first DEVICE_ON_LINE notice stops sending, caches the device's
 * security mode by IP, and then either jumps straight to a success fragment or shows a status
 * fragment while a 2-second poll waits for DeviceManager to list the same UUID at the same IP. Two
 * Timer threads bound the waits, MAX_LINK_DURATION for sending and 40 seconds for the check; UI
 * changes from those threads go through mainHandler.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidwiimusdk.library.smartlinkver2.NotifyType;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkConfigurator;
import com.androidwiimusdk.library.smartlinkver2.SmartLinkListener;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.storage.password.PasswordStore;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.security.SecurityModeCache;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.ViewHelper;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;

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
 * Lifecycle order matters: onCreate must build pwdStore and the intent filter before onCreateView
 * calls initViews, which reads saved passwords, and before onResume registers the receiver.
 */
public class FragEasyLinkConfig extends FragEasyLinkBackBase implements Observer {

    private View rootView = null;
    private ImageView vImgWifiIcon = null;
    private TextView vTxtWifiName = null;
    private TextView vWarningHint = null;
    private TextView vTxtConnect = null;
    private EditText vTxtPassword = null;
    private ToggleButton vPwdShower = null;
    private TextView nextStep;
    private TextView helpText;
    private ImageView statusImage;
    private AnimationDrawable anim = null;
    private IntentFilter wifiAdminFilter;
    private boolean connectSucceeded;
    /**
     * Raw SSID as returned by WifiInfo, used as the key into pwdStore; it is normalized only for
     * display through WAApplication.normalizeSsid.
     */
    private String deviceSSID = null;
    private PasswordStore pwdStore = null;

    /**
     * Set by onPrevClicked and cleared by initViews; while set, postRetry, startDeviceCheck and
     * onDeviceOnline return early, so no step change follows after the user has backed out.
     */
    private boolean stopped = false;

    /**
     * Created when the fragment object is constructed, so posted Runnables run on that thread's
     * Looper; the Timer and pairing threads use it to touch views and switch steps.
     */
    Handler mainHandler = new Handler();

    /**
     * Static, so a configurator from one instance is visible to the next; initViews releases and
     * replaces it, while stopSearch, onPrevClicked and onDestroy release it and set it to null.
     */
    public static SmartLinkConfigurator smartLink;
    Timer uiTimer = null;
    /**
     * Moment the current sending window opened; each one-second tick of uiTimer compares the
     * elapsed time against EasyLinkConstants.MAX_LINK_DURATION.
     */
    long  startTime = 0;

    AnimationDrawable frameAnimation = null;

    /**
     * Registered in onResume and unregistered in onPause; keeps the Connect button usable only
     * while Wi-Fi is on, and refreshes the SSID and saved password when Wi-Fi turns on.
     */
    private BroadcastReceiver wifiAdminReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null)
                return;
            // A missing extra defaults to WIFI_STATE_DISABLING, which matches neither case below,
            // so such an intent changes nothing.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLING);
            switch (wifistate) {

                case WifiManager.WIFI_STATE_DISABLED:
                    // Turning Wi-Fi off disables Connect so no attempt can start without a
                    // network.
                    if (vTxtConnect.isEnabled()) {
                        vTxtConnect.setEnabled(false);
                    }
                    break;

                case WifiManager.WIFI_STATE_ENABLED:

                    if (!vTxtConnect.isEnabled()) {
                        vTxtConnect.setEnabled(true);
                    }

                    // 利用wifiinfo获取ssid
                    WifiInfo curWifi = NetworkUtils2.getWifiInfo();
                    // Either early return leaves the button enabled but keeps the name and
                    // password fields as they were.
                    if (curWifi == null)
                        return;
                    deviceSSID =  curWifi.getSSID();
                    if (deviceSSID == null)
                        return;

                    // 利用deviceSSID获取已保存的密码
                    String saveDecodePWD = null;
                    // Whatever the user had typed is replaced by what the store returns for this
                    // SSID.
                    saveDecodePWD = pwdStore.getPassword(deviceSSID);

                    // fill in the saved password
                    vTxtPassword.setText(saveDecodePWD);

                    // set wifi name
                    String showSSIDName = null;
                    showSSIDName = WAApplication.normalizeSsid(deviceSSID);
                    vTxtWifiName.setText(showSSIDName);
                    break;
            }
        }
    };

    /**
     * Lets update() act on just the first DEVICE_ON_LINE notice of a pairing attempt;
     * startPairingThread resets it to false for each attempt.
     */
    private AtomicBoolean iseasylinkFound = new AtomicBoolean(false);

    public FragEasyLinkConfig() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 0:
                        if (anim != null)
                            anim.stop();
                        connectSucceeded= false;
                        statusImage.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
                        vTxtConnect.setText(SkinResources.getString("adddevice_Connect"));
                        vTxtConnect.setEnabled(true);
                        vTxtConnect.setFocusable(true);
                        vTxtPassword.setFocusable(true);

                        nextStep.setVisibility(View.VISIBLE);
                        helpText.setVisibility(View.VISIBLE);
                        vWarningHint.setText(SkinResources.getString("There seems to be a problem configuring your speaker to the Wi-Fi network.")+"\n"+SkinResources.getString("If you have given a wrong password, you can TRY AGAIN, otherwise presee NEXT to try a different approach."));
                        break;

                    case 1:

                        // anim 停止
                        if (anim != null)
                            anim.stop();

                        connectSucceeded = true;
                        statusImage.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
                        vTxtConnect.setText(SkinResources.getString("adddevice_Connect"));

                        if(getActivity()==null) return;
                        DeviceItem linkedDevice = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
                        String deviceName="";
                        if(linkedDevice!=null){
                            deviceName = linkedDevice.Name;
                            if(deviceName.trim().length()==0||linkedDevice.Name.equals(linkedDevice.ssidName)){
                                deviceName = linkedDevice.ssidName;
                            }
                        }
                        String show = SkinResources.getString("SUCCESS\n\nYou've connected to speaker:\n");
                        vWarningHint.setText(show+deviceName);

                        if(deviceName.length()>0) {
                            try {
                                SpannableStringBuilder builder = new SpannableStringBuilder(vWarningHint.getText().toString());
                                ForegroundColorSpan blackSpan = new ForegroundColorSpan(WAApplication.appInstance.getResources().getColor(R.color.song_title_fg));
                                builder.setSpan(blackSpan, show.length(), show.length() + deviceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                vWarningHint.setText(builder);
                            } catch (Exception e) {
                            }
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setNextVisibleFlag(rootView,true);
                            }
                        },1000);

                        break;

                }

            }

            ;
        };

    }

    /**
     * Shared stop path for pause, timeout, back and device found: it detaches from notifications,
     * cancels the one-second tick, and shuts the static configurator down before setting it to
     * null.
     */
    private void stopSearch(){

        // Removes this fragment as an observer so results delivered after sending stops do not
        // reach update().
        h.a().deleteObserver(this);

        if (uiTimer!=null)
        {
            if ( uiTimer != null )
                uiTimer.cancel();
        }
        if (smartLink != null ){
            smartLink.release();
            smartLink.stop();
            smartLink.stopSender();
            smartLink.stopReceiver();
            smartLink = null;
        }
    }

    /**
     * Called from the device-check Timer thread; the step change has to run on mainHandler's
     * thread, and a user who has pressed back (stopped) is not sent to the retry step.
     */
    private void  postRetry() {

        if ( stopped )
            return;
        if ( mainHandler == null )
            return;

        mainHandler.post(new Runnable(){

            @Override
            public void run() {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
        });
    }

    /**
     * Runs on mainHandler's thread; it does nothing once the fragment is detached, because both
     * hideKeyboard and the step change need the activity.
     */
    private void goToRetryStep()
    {
        if ( getActivity() == null )
            return;

        hideKeyboard();
        if (getActivity()instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }

    private void checkDurationTimeout()
    {
        // Strict comparison: a tick landing exactly at the limit still passes and the next one
        // trips it. Because stopSearch cancels uiTimer from inside its own task, this branch runs
        // at most once per timer.
        if ( ( System.currentTimeMillis() - startTime ) > EasyLinkConstants.MAX_LINK_DURATION )
        {
            AppLogger.log("EZLINK", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            // Calls search() on upnpService.c() as the sending window ends, the same call made in
            // startDeviceCheck and onDestroy.
            WAApplication.appInstance.upnpService.c().search();

            stopSearch();

            // The toast and the step change must run on the main thread, but this method runs on
            // the Timer thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null )
                    {
                        String msgHint = SkinResources.getString("adddevice_Wi_Fi_Setup_Timeout");
                        WAApplication.appInstance.showToast(getActivity(), true, msgHint);
                    }
                    goToRetryStep();
                }
            });
        }
    }

    private void applyTextColors()
    {
        vTxtWifiName.setTextColor(Color.BLACK);
        vWarningHint.setTextColor(Color.BLACK);
    }

    /**
     * Runs on the pairing thread before the password is sent; it does nothing when the
     * application's upnpService is not set.
     */
    private void searchDevices()
    {
        AndroidUpnpService upnp = WAApplication.appInstance.upnpService;

        if (upnp != null)
        {
            upnp.c().a(new f());
        }
    }

    /**
     * Entry point for both the Connect button and the auto-start in onResume; it stores the typed
     * password for this SSID, starts sending, and locks the button and field.
     */
    private void startConfig()
    {
        // A paused flag left over from an earlier onPause would make the first tick of the new
        // timer call stopSearch and end the attempt at once.
        paused = false;
        final String pwd = vTxtPassword.getText().toString();

        // Without an SSID there is no key to save under, so the password is only sent, not stored.
        if ( deviceSSID != null )
            pwdStore.savePassword(deviceSSID, pwd);

        hideKeyboard();

        // initViews normally created it already; this covers the case where stopSearch set it to
        // null after an earlier attempt.
        if (smartLink == null)
            smartLink = new SmartLinkConfigurator(getActivity());
        startPairingThread();

        // Loops the password-input frames; frameAnimation has to be built by initViews before this
        // runs.
        frameAnimation.setOneShot(false);
        frameAnimation.start();

        vTxtConnect.setText(
                SkinResources.getString("adddevice_Connecting___"));

        vTxtConnect.setEnabled(false);
        vTxtConnect.setClickable(false);

        if ( vTxtPassword.isFocusable() )
            vTxtPassword.setFocusable(false);
    }

    /**
     * Sending runs on a new plain Thread; the Runnable sets up the one-second timeout tick before
     * it hands the password to the configurator.
     */
    private void startPairingThread()
    {
        final Runnable easyLinkRunnable = new Runnable() {
            @Override
            public void run() {

                // Cancels a tick left by an earlier press of Connect so that one timer at a time
                // checks the duration.
                if (uiTimer != null) {
                    uiTimer.cancel();
                }
                AppLogger.log("EZLINK", "开始发 ssdp:easylink");
                searchDevices();
                // Start of the MAX_DURATION window checked by each tick, set before the first tick runs.
                startTime = System.currentTimeMillis();
                uiTimer = new Timer();
                // Delay 0 and period 1000 ms: the first check runs at once and then once a second.
                // Each tick first honors paused, then checks the duration.
                uiTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (paused) {
                            stopSearch();
                        }

                        checkDurationTimeout();
                    }
                }, 0, 1000);

                // Cleared for each attempt so update() will accept a new DEVICE_ON_LINE notice.
                iseasylinkFound.set(false);
                final String pwd = vTxtPassword.getText().toString();
                // The static configurator may already be null here, for example if onPause ran
                // stopSearch, in which case no password is sent.
                if (smartLink == null)
                    return;
                // The two branches differ only in the product type passed to the configurator;
                // both listeners forward each result map to h.a().a(map).
                if(AppConfig.IS_ALIBABA){
                    smartLink.setProductType(ProductType.ALIBABA);
                    smartLink.setListener(new SmartLinkListener() {
                        @Override
                        public void onResult(Map map) {
                            h.a().a(map);
                        }
                    });
                }else {
                    smartLink.setProductType(ProductType.MAINMUZO);
                    smartLink.setListener(new SmartLinkListener() {
                        @Override
                        public void onResult(Map map) {
                            h.a().a(map);
                        }
                    });
                }

                AppLogger.log("EZLINK", "开始发密码");
                smartLink.start(pwd);
            }
        };

        new Thread(easyLinkRunnable).start();
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
    }

    /**
     * Back leaves this step: stopped blocks any pending retry, device check or success step, and
     * the activity then shows the WPS step.
     */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        h.a().deleteObserver(this);
        stopped = true;
        stopSearch();

        hideKeyboard();
        if (smartLink!=null)
        {
            smartLink.release();
            smartLink = null;
        }
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
    }

    public void bindListeners() {
        vTxtConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startConfig();
            }
        });


        // The text survives the input-type switch; focus returns to the field and the cursor goes
        // to the end, for example position 8 for an 8-character password.
        vPwdShower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                hideKeyboard();
                if (isChecked) {
                    vTxtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    vTxtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                vTxtPassword.requestFocus();
                vTxtPassword.setSelection(vTxtPassword.getText().toString().length());
            }
        });

        if(nextStep!=null){
            nextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                }
            });
        }
    }


    /**
     * Precondition: the fragment must be attached, since the activity supplies the input service;
     * it hides the keyboard tied to the password field's window.
     */
    protected void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null
                & keyboard.isActive()) {
            keyboard.hideSoftInputFromWindow(vTxtPassword.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Text colors are fixed to black, and the background comes from the skin drawable
     * icon_easylink_inputpwd_bg, or plain white when the skin has none.
     */
    public void applyTheme() {
        applyTextColors();
        applyBackground();
    }

    /**
     * Called by every onCreateView, even when rootView is reused, so each call resets stopped,
     * rebuilds the animation and replaces the static configurator.
     */
    public void initViews() {
        stopped = false;

        //view initializations
        vPwdShower = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        vImgWifiIcon = (ImageView) rootView.findViewById(R.id.vimg_wifi_icon);
        vTxtWifiName = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
        vWarningHint = (TextView) rootView.findViewById(R.id.vwarningHint);
        vWarningHint.setText(SkinResources.getString("adddevice_Please_connect_your_cellphone_with_2_4GHz_Wi_Fi_network__if_a_dual_mode_router_used_please_connect_c"));

        // Four frames at 600 ms each make a 2400 ms loop; any name the skin cannot supply is
        // dropped, so three found frames would make an 1800 ms loop.
        String[] anim_frame_names = new String[] {
                "deviceaddflow_passwordinput_001", "deviceaddflow_passwordinput_004", "deviceaddflow_passwordinput_003",
        "deviceaddflow_passwordinput_old_002"};

        frameAnimation = buildFrameAnimation(anim_frame_names,600);

        vImgWifiIcon.setImageDrawable(frameAnimation);

        vTxtConnect = (TextView) rootView
                .findViewById(R.id.vtxt_connect);
        vTxtConnect.setVisibility(View.VISIBLE);
        vTxtConnect.setText(SkinResources.getString("adddevice_Connect"));

        vTxtPassword = (EditText) rootView.findViewById(R.id.edit_router_pwd);
        String str = SkinResources.getString("adddevice_Please_enter_Wi_Fi_password");
        SpannableString ss=new SpannableString(str);
        // With dip set to true, 13 sizes the whole hint at 13 density-independent pixels, whatever
        // the field's own text size.
        AbsoluteSizeSpan ass=new AbsoluteSizeSpan(13,true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vTxtPassword.setHint(new SpannedString(ss));

        // When password entry is hidden, onResume starts configuration at once with the field's
        // current text, which is the saved password filled in below.
        if(!AppConfig.SHOW_PASSWORD_INPUT){
            rootView.findViewById(R.id.vpwd_layout).setVisibility(View.GONE);
        }

        setPrevText(rootView, SkinResources.getString("adddevice_Cancel"));
        setNextText(rootView, SkinResources.getString("adddevice_Next"));
        setTitle(rootView, SkinResources.getString("adddevice_Please_wait"));
        // The Please wait title is replaced by Enter Password in upper case when the password
        // field is shown.
        if(AppConfig.SHOW_PASSWORD_INPUT) {
            setTitle(rootView, SkinResources.getString("adddevice_Enter_Password").toUpperCase());
        }
        setNextVisibleFlag(rootView, false);
        setTitleVisible(rootView, true);

        // Releases any configurator left by an earlier instance before creating a fresh one bound
        // to this activity.
        if (smartLink!=null)
        {
            smartLink.release();
            smartLink = null;
        }
        if (AppConfig.SHOW_PASSWORD_INPUT) {
            rootView.findViewById(R.id.rl_hint).setVisibility(View.VISIBLE);
        }
        smartLink = new SmartLinkConfigurator(getActivity());

        WifiInfo wifiInfo = NetworkUtils2.getWifiInfo();
        if (wifiInfo != null) {
            deviceSSID = wifiInfo.getSSID();
        }

        // Same fill as the Wi-Fi receiver: the raw SSID keys the saved password and the normalized
        // SSID is what is shown.
        if (deviceSSID != null) {
            // get saved pwd
            String hintPwd = pwdStore.getPassword(deviceSSID);
            vTxtPassword.setText(hintPwd);

            // get show ssid name
            String ssidName = WAApplication.normalizeSsid(deviceSSID);

            vTxtWifiName.setText(ssidName);

        }

        ViewHelper.applyButtonStyle(rootView,vTxtConnect);
    }

    public void applyBackground() {
        if (rootView == null)
            return;

        Drawable defaultIcon = SkinResources.getDrawable(WAApplication.appInstance, 0, "icon_easylink_inputpwd_bg");
        if (defaultIcon == null)
            rootView.setBackgroundColor(Color.WHITE);
        else
            rootView.setBackgroundDrawable(defaultIcon);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiAdminFilter = new IntentFilter();
        wifiAdminFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // pwd store
        pwdStore = new PasswordStore(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so later calls reuse it but still
        // rerun all the setup below.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_config, null);
        initViews();
        bindListeners();
        applyTheme();
        setupStepListeners(rootView);
        return rootView;
    }

    private Timer mTimer;

    /**
     * Final cleanup on top of what onPause already stopped: the observer, the timers and the
     * configurator.
     */
    @Override
    public void onDestroy() {

        h.a().deleteObserver(this);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (smartLink!=null)
        {
            smartLink.release();
            smartLink = null;
        }

        if ( deviceCheckTimer != null )
            deviceCheckTimer.cancel();

        // The same search call as after a timeout, made even if pairing never started; upnpService
        // must be set by this point.
        WAApplication.appInstance.upnpService.c().search();

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Setting paused also makes the next one-second tick call stopSearch, which covers a
        // pairing thread that starts its timer after this stopSearch call.
        super.onPause();
        // Pairs with registerReceiver in onResume.
        getActivity().unregisterReceiver(wifiAdminReceiver);
        paused = true;
        stopSearch();

        hideKeyboard();
    }

    private boolean paused = false;


    @Override
    public void onResume() {

        super.onResume();
        getActivity().registerReceiver(wifiAdminReceiver, wifiAdminFilter);
        // Notifications reach update() from here until the next stopSearch, onPrevClicked or
        // onDestroy removes this observer.
        h.a().addObserver(this);
        if(AppConfig.SHOW_PASSWORD_INPUT==false){
            startConfig();
        }
    }

    /**
     * Being synchronized, together with the atomic flag, means two DEVICE_ON_LINE notices cannot
     * both pass the bFound check; the second sees true and is ignored, as are other notify types
     * and other data classes.
     */
    @Override
    public synchronized void update(Observable observable, final Object data) {

        if (data instanceof h.c_2) {

            h.c_2 info = (h.c_2) data;
            NotifyType notify = info.b();

            boolean bFound = iseasylinkFound.get();

            if (( notify == NotifyType.DEVICE_ON_LINE ) && ( bFound == false ))
            {

                //stop ui thread
                Map<String, String> map = info.a();
                // The map must carry UUID, IP and SECURITY_MODE; the IP is also the key under
                // which SecurityModeCache stores the mode.
                final String uuid = map.get("UUID");
                final String ip = map.get("IP");
                final String securityMode = map.get("SECURITY_MODE").toString();

                iseasylinkFound.set(true);
                // Sending stops as soon as the device reports, before any UI change.
                stopSearch();
                AppLogger.log("EZLINK", "收到设备IP，关闭  uitimer");
                if (uiTimer!=null)
                {
                    uiTimer.cancel();
                    uiTimer = null;
                }

                SecurityModeCache.put(ip, securityMode);
                // With SKIP_DEVICE_CHECK the success fragment is shown at once from the reported
                // IP and UUID; otherwise the status fragment is shown and polling confirms the
                // device first.
                if (AppConfig.SKIP_DEVICE_CHECK)
                {
                    //go 成功页面
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragEasyLinkStatusOrSuccess frag = new FragEasyLinkStatusOrSuccess();
                            frag.setDeviceIp(ip);
                            frag.setDeviceUuid(uuid);
                            ((LinkDeviceAddActivity) getActivity()).showFragment(frag, true);
                        }
                    });
                } else {
                    showDeviceStatus(ip, uuid, securityMode);
                }

            }
        }


    }


    /**
     * create frame animation with pics
     *
     * @param pic_names skin drawable names of the frames
     * @param duration duration of each frame
     * @return the frame animation
     */
    private AnimationDrawable buildFrameAnimation(String[] pic_names, int duration) {

        // Frames are added in array order with the same duration; drawables the skin lacks are
        // left out rather than failing the build.
        AnimationDrawable anim = new AnimationDrawable();
        for (int i = 0; i < pic_names.length; ++i) {
            Drawable defaultIcon = SkinResources.getDrawable(WAApplication.appInstance, 0, pic_names[i]);
            if (defaultIcon == null)
                continue;

            anim.addFrame(defaultIcon, duration);
        }
        return anim;
    }

    /**
     * Runs on mainHandler's thread; a failure while showing the fragment or starting the check is
     * reported to the activity through onLinkFailed if it is still attached.
     */
    private void showDeviceStatus(final String ip, final String uuid, String security)
    {
        Runnable r = new Runnable(){
            @Override
            public void run() {
                try
                {
                    FragEasyLinkDeviceStatus frag = new FragEasyLinkDeviceStatus();
                    frag.setDeviceIp(ip);
                    frag.setDeviceUuid(uuid);

                    ((LinkDeviceAddActivity)getActivity()).showFragment(frag, true);
                    startDeviceCheck(uuid, ip);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if(getActivity()!=null) {
                        ((LinkDeviceAddActivity) getActivity()).onLinkFailed();
                    }
                }
            }
        };
        mainHandler.post(r);
    }
    private Timer deviceCheckTimer = null;
    /**
     * Set by startDeviceCheck to the reported UUID with a uuid: prefix, the form used to query
     * DeviceManager.
     */
    String deviceUuid = "";

    /**
     * Polls every 2000 ms, for up to 40000 ms, until DeviceManager lists the device at the IP
     * reported during pairing; when time runs out it goes to the retry step.
     */
    private void startDeviceCheck( final String reqUuid, final String  reqIp)
    {
        if ( stopped )
            return;

        AppLogger.log("EZLINK", "收到设备的IP后，切换为 ssdp:wiimudevice   " + reqUuid);
        WAApplication.appInstance.upnpService.c().search();

        {
            // Normalizes the key: abc becomes uuid:abc while uuid:abc stays as it is, so
            // DeviceManager is queried with a single prefix.
            if ( reqUuid.contains("uuid:") ) {
                deviceUuid = reqUuid;
            } else {
                deviceUuid = "uuid:" + reqUuid;
            }

            final long startedAt = System.currentTimeMillis();
            deviceCheckTimer = new Timer();
            deviceCheckTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    // 40000 ms with a 2000 ms period allows about twenty polls, the first running
                    // at once; after the limit the timer cancels itself and asks for the retry
                    // step.
                    if ((System.currentTimeMillis() - startedAt) > 40000L ) {

                        AppLogger.log("EZLINK", "MAX_CHECKING_DURATION  超时");
                        if (deviceCheckTimer != null) {
                            deviceCheckTimer.cancel();
                        }
                        postRetry();

                        return;
                    }


                    // A device counts as online only when its UUID is known and its IP matches the
                    // reported one; a UUID match with another IP keeps polling.
                    DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(deviceUuid);

                    if (device != null) {
                        if (!device.IP.equals(reqIp)) {
                        } else {
                            AppLogger.log("EZLINK", "设备上线了 connected  " + device.ssidName);
                            if (deviceCheckTimer != null) {
                                deviceCheckTimer.cancel();
                            }
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                            onDeviceOnline(device);
                        }
                    }

                    // Search is repeated on every tick, including the one that found the device.
                    WAApplication.appInstance.upnpService.c().search();
                }
            }, 0, 2000);

        }
    }

    /**
     * Called from the device-check Timer thread; it hands the device to the activity directly and
     * posts only the step change to mainHandler.
     */
    private void onDeviceOnline(final DeviceItem item) {

        if ( stopped )
            return;

        ((LinkDeviceAddActivity) getActivity()).setLinkedDevice(item);

        if ( mainHandler == null )
            return;

        mainHandler.post(new Runnable(){

            @Override
            public void run() {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
            }
        });

    }


}
