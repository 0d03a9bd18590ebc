/*
 * Final screen of the device-add flow once the device is on Wi-Fi: it shows the phone's current
 * network name, asks the device for its signal strength and draws it on a seek bar, then routes
 * the user onward. onNextClicked either opens AliasSettingActivity for naming, whose result
 * returns through onActivityResult, or, for a device that already has a name, starts one of the
 * voice-assistant setups. Both paths end by swapping in a page through
 * LinkDeviceAddActivity.showFragment or by finishing the activity. The shared handler carries
 * asynchronous login replies back before pages are switched.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.voice.alexa.login.AlexaLoginManager;
import com.voice.tvs.TvsManager;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyConnSuccess;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

/**
 * Must be hosted by LinkDeviceAddActivity, because several methods cast getActivity() to it.
 */
public class FragEasyLinkNewSuccess extends FragEasyLinkBackBase
{

    private Button finishButton;
    private Button easyConnButton;
    private TextView wifiStrengthText;
    private TextView wifiWeakTipText;
    private Button nextButton;

    private TextView successHintText;

    private SeekBar strengthSeekBar;

    View rootView;

    /**
     * Bound to the looper of the thread that constructs the fragment; AlexaLoginCallback and
     * checkAlexaLogin post their page switches through it, so replies from the login managers
     * change pages on that thread whatever thread they arrive on.
     */
    Handler handler = new Handler();

    @TargetApi(21)
    private void applyTheme() {
        applyCommonStyle(rootView);
        if (wifiWeakTipText != null) {
            wifiWeakTipText.setTextColor(ThemeColors.titleColor);

        }
        if (successHintText != null) {
            successHintText.setTextColor(ThemeColors.hintColor);
        }

        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background));
        ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        if (colorStateList != null) {
            drawable = SkinResources.tintDrawable(drawable, colorStateList);
        }

        if (drawable != null) {
            if (nextButton != null) {
                nextButton.setBackground(drawable);
                nextButton.setTextColor(ThemeColors.buttonTextColor);
            }
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // The device chosen earlier in the flow; with none there is nothing to set up and the
        // screen stays as it is.
        DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
        if (deviceItem == null)
            return;

        // A name that is non-blank and differs from ssidName counts as already set, so naming is
        // skipped and assistant setup starts; e.g. Name "Kitchen" with ssidName "Speaker_01" takes
        // this branch, while Name equal to ssidName, or all spaces, goes to the alias screen.
        if (deviceItem.Name.trim().length() != 0 &&  !deviceItem.Name.equals(deviceItem.ssidName)) {
            // Assistant setup runs against the application's current device rather than the flow's
            // deviceItem; without one the screen stays.
            DeviceItem myDevItem = WAApplication.appInstance.currentDevice;
            if (myDevItem == null)
                return;

            AppLogger.log("AMAZON-ALEXA", "deviceItem.Name: " + myDevItem.Name + "   " + myDevItem.devStatus.alexa_ver);
            // DuerOS is checked before TVS and Alexa
            if(AppConfig.duerosEnabled && !StringUtils.isEmpty(myDevItem.devStatus.dueros_ver)){
                checkAlexaLogin(myDevItem);//百度登录
            }else if(AppConfig.tvsEnabled && !StringUtils.isEmpty(myDevItem.devStatus.tvs_ver)) {
                TvsManager.getInstance().startSetup(getActivity(), myDevItem);
            } else if (myDevItem.devStatus.isSupportAmazonAlexa()) {
                connectAlexa(myDevItem);
            } else {
                // No assistant applies, so the add flow ends here.
                getActivity().finish();
            }
        } else {

            // Handed to AliasSettingActivity through its static field before launch; request code
            // 1 is what onActivityResult checks for on return.
            AliasSettingActivity.pendingItem = new DeviceWFUPItem("upnp", deviceItem);

            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == finishButton) {
                // Restarts the add flow with a fresh LinkDeviceAddActivity and closes the current
                // one.
                Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (v == easyConnButton ) {

                FragEasyConnSuccess fragment = new FragEasyConnSuccess();
                ((LinkDeviceAddActivity)getActivity()).showFragment(fragment, true);
            }
        }
    };


    public void bindClickListeners() {

        // The two extra buttons get the shared listener only when both were found; nextButton is
        // assigned in initViews, which onCreateView calls before this.
        if (finishButton != null && easyConnButton != null) {
            finishButton.setOnClickListener(buttonClickListener);
            easyConnButton.setOnClickListener(buttonClickListener);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
    }

    public void setupViews() {

        initLayout();

        applyTheme();

    }

    public void initViews() {

        FrameLayout successBox = (FrameLayout)rootView.findViewById(R.id.vezlink_success_box);

        wifiStrengthText = (TextView)rootView.findViewById(R.id.wifi_strength_tip);
        wifiWeakTipText = (TextView)rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        // Hidden until the strength reply reports 50 percent or less; INVISIBLE keeps its space in
        // the layout so nothing shifts when it appears.
        wifiWeakTipText.setVisibility(View.INVISIBLE);

        nextButton = (Button)rootView.findViewById(R.id.btn_connect_success_next);
        successHintText = (TextView)rootView.findViewById(R.id.vezlink_success_hinta);

        strengthSeekBar = (SeekBar)rootView.findViewById(R.id.vseek_strength);

        String noticeInfo = SkinResources.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_")
                + "\n" + SkinResources.getString("adddevice_1_Please_move_the_device_closer_to_the_router")  + "\n" + SkinResources.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect") ;
        wifiWeakTipText.setText(noticeInfo);


        if (nextButton != null) {
            nextButton.setText(SkinResources.getString("adddevice_Next") );
        }

        if (wifiWeakTipText != null) {
            String wifiWeakInfo = SkinResources.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_")
                    + "\n" + SkinResources.getString("adddevice_1_Please_move_the_device_closer_to_the_router")  + "\n" + SkinResources.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect") ;
            wifiWeakTipText.setText(wifiWeakInfo);
        }

        // ssid stays empty when the phone reports no Wi-Fi info; otherwise the raw getSSID value
        // is normalized before it goes into the hint.
        String ssid = "";
        WifiInfo connectInfo = NetworkUtils2.getWifiInfo();
        if (connectInfo != null)
            ssid = connectInfo.getSSID();

        if (ssid != null) {
            ssid = WAApplication.normalizeSsid(ssid);
            
            if (successHintText != null) {
                String success_hint_str = SkinResources.getString("adddevice_Device_is_connected_to____successfully");
                successHintText.setText(String.format(success_hint_str, ssid));
            }
        }
        String wifiTip = SkinResources.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        // Shows a loading placeholder in the strength line until getDeviceProperty answers.
        wifiStrengthText.setText(String.format(wifiTip, SkinResources.getString("adddevice_Loading____")));

        DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
        if (deviceItem.Name.trim().length() != 0 && !deviceItem.Name.equals(deviceItem.ssidName)) {
            setNextText(rootView, SkinResources.getString("adddevice_Finish"));
        } else {
            setNextText(rootView, SkinResources.getString("adddevice_NEXT"));
        }
        setTitle(rootView , SkinResources.getString("adddevice_Connected").toUpperCase());
        // The header's own prev and next controls are hidden; moving on goes through nextButton
        // instead.
        setPrevVisibleFlag(rootView, false);
        setTitleVisible(rootView, true);
        setNextVisibleFlag(rootView, false);
        setNextText(rootView, "");


        // Asynchronous strength query: on success the reported rssi is turned into a percentage,
        // written into the tip, drawn on the seek bar and compared with 50 to toggle the
        // weak-signal warning.
        DeviceActions.getDeviceProperty(deviceItem, new DeviceActions.DevicePropertyCallback() {
            @Override
            public void onSuccess(String status, DeviceProperty deviceProperty) {

                int rssi = NetworkUtils2.rssiToPercent(deviceProperty.rssi);
                String rssiStr = rssi + "%";

                String wifiTip = SkinResources.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                wifiStrengthText.setText(String.format(wifiTip, rssiStr));

                updateStrengthBar(rssi);

                // Example: 50 percent shows the warning, 51 hides it.
                if (rssi <= 50) {
                    wifiWeakTipText.setVisibility(View.VISIBLE);
                } else {
                    wifiWeakTipText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the alias screen (request 1) with result code 2 continues; any other
        // result closes the activity. The returned extras pick the next page in this order: "tvs",
        // then "Alexa", then "DUEROS", otherwise the activity finishes.
        if (requestCode == 1 && resultCode == 2) {

            DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
            if (deviceItem == null)
                return;
            if (data.hasExtra("tvs")) {
                TvsManager.getInstance().startSetup(getActivity(), deviceItem);
            } else if (data.hasExtra("Alexa")) {

                boolean isAlexaLoggined = data.getBooleanExtra("Alexa", false);

                // With splash enabled, a logged-in reply goes to the ready page, an attached
                // profile goes to the splash page, and neither goes to the ready page as not
                // logged in; with splash off only the login flag matters.
                if (AppConfig.alexaSplashEnabled) {
                    if (isAlexaLoggined) {
                        showAlexaReady(deviceItem, true);
                    } else if (data.hasExtra("AlexaSplash")) {
                        AlexaProfileInfo alexaProfileInfo = (AlexaProfileInfo)data.getSerializableExtra("AlexaSplash");
                        showAlexaSplash(deviceItem, alexaProfileInfo);
                    } else {
                        showAlexaReady(deviceItem, false);
                    }
                } else {
                    showAlexaReady(deviceItem, isAlexaLoggined);
                }
            }
            else if (data.hasExtra("DUEROS")) {
                boolean isDuerosLoginned = data.getBooleanExtra("DUEROS", false);
                showDueros(deviceItem, isDuerosLoginned);
            }
            else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflated once and reused if the view is created again; the setup calls below still
            // run every time.
            rootView = inflater.inflate(R.layout.frag_link_success_new, null);
        }

        // Order matters: views are found before listeners are bound and before the theme colours
        // them, and the step listeners attach to the same root.
        prepareLayout();

        initViews();

        bindClickListeners();

        setupViews();

        setupStepListeners(rootView);

        return rootView;
    }

    /**
     * Rebuilds the seek bar's progress drawable so the filled part uses an image chosen by signal
     * band: up to 33, up to 66, 67 to 99, and 100 or more each map to their own skin drawable;
     * e.g. 70 percent picks the 005_1 image.
     */
    private void updateStrengthBar(int rssi) {
        // The current bounds are kept so the replacement drawable can be given the same size after
        // it is installed.
        Rect rect = strengthSeekBar.getProgressDrawable().getBounds();
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable colorDrawable1 = new ColorDrawable(Color.TRANSPARENT);

        Drawable drawable = null;
        if (rssi <= 33)
            drawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_003_default_an");
        else if (rssi <= 66) {
            drawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (rssi < 100) {
            drawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            drawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_005_default_an");
        }
        // A horizontal scale of 1.0 lets the drawable's level, which the seek bar sets from its
        // progress, reveal that fraction of the width from the left; -1 leaves the height
        // unscaled.
        ScaleDrawable scaleDrawable = new ScaleDrawable(drawable, Gravity.LEFT, 1.0f, -1);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, colorDrawable1, scaleDrawable});
        // The ids let the seek bar find its progress layer; the two transparent layers leave the
        // background and secondary progress empty.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        strengthSeekBar.setVisibility(View.VISIBLE);
        strengthSeekBar.setProgress(rssi);
        strengthSeekBar.setProgressDrawable(layerDrawable);
        strengthSeekBar.getProgressDrawable().setBounds(rect);
    }

    private void prepareLayout() {

    }

    private void initLayout() {

    }


    /**
     * Shows a wait dialog and asks for the profile of deviceItem; AlexaLoginCallback hides the
     * dialog and chooses the next page.
     */
    private void connectAlexa(DeviceItem deviceItem) {
        String strWait = SkinResources.getString("adddevice_Please_wait");
        WAApplication.appInstance.showLoading(this.getActivity(), true, strWait);
        AlexaLoginManager.requestProfile(deviceItem, new AlexaLoginCallback(this, deviceItem));
    }



    /**
     * Opens the ready page inside vlink_add_frame for this device, with bAuthReady telling it
     * whether login is already done, and marks it as part of the setup flow.
     */
    void showAlexaReady(DeviceItem deviceItem, boolean bAuthReady) {
        FragAmazonAlexaReadyInfo page = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        page.setDataInfo(dataInfo);
        page.setLoggedIn(bAuthReady);
        page.setFromSetupFlow(true);
        ((LinkDeviceAddActivity)getActivity()).showFragment(page, false);
    }

    /**
     * Opens the splash page in the same frame with the received profile; reached from
     * onActivityResult or ShowAlexaSplashRunnable.
     */
    void showAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo info) {
        FragAlexaSplash fragment = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragment.setDataInfo(dataInfo);
        fragment.setProfileInfo(info);
        fragment.setFromSetupFlow(true);
        ((LinkDeviceAddActivity)getActivity()).showFragment(fragment, false);
    }

    private void showDueros(DeviceItem deviceItem, boolean isLoginAuthReady) {
        // Returns quietly when the fragment is detached, since the page switch needs the host
        // activity.
        if(getActivity() == null)
            return;

        FragDuerosReadyInfo page = new FragDuerosReadyInfo();
        DuerosDataInfo info = new DuerosDataInfo(1);
        info.deviceItem = deviceItem;
        info.frameId = R.id.vlink_add_frame;
        page.setDataInfo(info);
        page.setLoggedIn(isLoginAuthReady);
        ((LinkDeviceAddActivity)getActivity()).showFragment(page, false);
    }
    
    /**
     * Shows a wait dialog, starts a DuerosLoginManager login tagged "ALEXA" for the current device
     * and, on success, opens the ready page through showDueros.
     */
    private void checkAlexaLogin(final DeviceItem deviceItem) {
        String strWait = SkinResources.getString("adddevice_Please_wait");
        WAApplication.appInstance.showLoading(this.getActivity(), true, strWait);

        if(handler == null)
            return;
        // Hide the progress dialog if no answer arrives within 20 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);
        DuerosLoginManager.login(deviceItem, "ALEXA", new DuerosLoginManager.DuerosLoginCallback() {
            @Override
            public void onSuccess(final DuerosLoginInfo info) {
                // A reply that arrives after the fragment is detached is dropped before it touches
                // the dialog.
                if(getActivity() == null)
                    return;
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                if(handler == null)
                    return;
                handler.post(() -> {
                    boolean isLoginAuthReady = false;
                    // Any msg other than "login", including "not login" or an unknown value,
                    // leaves the page in the not-logged-in state.
                    if (info.msg.equals("login")) {
                        isLoginAuthReady = true;
                    } else if (info.msg.equals("not login")) {
                        isLoginAuthReady = false;
                    }
                    showDueros(deviceItem, isLoginAuthReady);
                });
            }

            @Override
            public void onFailure(int code, Exception error) {
                // On failure the user stays on this screen with only a toast.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Fail"));
            }
        });
    }
    
}
