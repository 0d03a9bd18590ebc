/*
 * Shows the final "connected" page of a direct device setup flow, reporting the device's Wi-Fi
 * signal strength and then routing to the next setup step. Each onResume asks the device for its
 * properties and turns the reported RSSI into a percentage, a weak-signal tip and a coloured
 * strength bar. The Next button decides between the alias-setting page and openNextSetupStep,
 * which picks at most one voice-service setup (Alexa, TVS, DuerOS) or the phone Wi-Fi change page,
 * or else finishes the activity. Results from the alias page come back through onActivityResult,
 * which reads its extras to choose the same kinds of follow-up pages.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.voice.tvs.TvsManager;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.AnalyticsHelper;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.ResourceStrings;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import config.AppConfig;
import config.ThemeColors;

public class FragDirectEZ4ConnectSuccess extends FragDirectLinkBase {

    View rootView;
    /**
     * Bound to the main looper so that navigation triggered from login callbacks is posted onto
     * the UI thread, and so the 20-second loading timeout in loginWithAlexaToken runs there too.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // UI Elements
    SeekBar strengthBar;
    private TextView connectNetworkText;
    private TextView strengthText;
    private TextView strengthWeakText;
    private ImageView successImage;
    private Button nextButton;

    /**
     * Checks services in a fixed priority and starts only the first that matches: Alexa support,
     * then a non-empty tvs_ver with TVS enabled, then a non-empty dueros_ver with DuerOS enabled,
     * then the phone Wi-Fi change page when enabled and isZentaliaAp() is true. If none match, the
     * activity is finished. The device is read from WAApplication.appInstance.currentDevice, and
     * the method does nothing if that is null.
     */
    private void openNextSetupStep() {
        //目前开启各个服务的顺序是: amazon -> tvs -> dueros -> changeWifi
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null)
            return;

        AppLogger.info("AMAZON-ALEXA", getPageName() + "deviceItem.Name: " + deviceItem.Name + "   " + deviceItem.devStatus.alexa_ver);

        if (WAApplication.appInstance.currentDevice.devStatus.isSupportAmazonAlexa()) {
            loginAmazonWithAccount(deviceItem);
        } else if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
            TvsManager.getInstance().startSetup(getActivity(), deviceItem);
        } else if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
            // The DuerOS branch goes through loginWithAlexaToken, which logs in via
            // DuerosLoginManager.
            loginWithAlexaToken(deviceItem);
        } else if (AppConfig.changePhoneWiFiEnabled && WiFiUtils.INSTANCE.isZentaliaAp()) {
            ((LinkDeviceAddActivity) getActivity()).showFragment(new FragDirectEZ4ChangePhoneWiFi(), false);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Refresh current WiFi signal strength
     */
    private void refreshSignalStrength() {
        if (getActivity() == null)
            return;

        // The device comes from the hosting activity, not from
        // WAApplication.appInstance.currentDevice as in openNextSetupStep.
        DeviceItem _item = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
        if (_item == null)
            return;

        DeviceActions.getDeviceProperty(_item, new DeviceActions.DevicePropertyCallback() {

            @Override
            public void onSuccess(String jsonData, DeviceProperty deviceProperty) {
                // For example, if rssiToPercent returns 72, the text shows the prefix format
                // filled with "72%". The weak tip stays hidden, and the bar uses the third
                // drawable band.
                int percent = NetworkUtils2.rssiToPercent(deviceProperty.rssi);
                AppLogger.debug("DirectConnect", "FragDirectEZ4ConnectSuccess:requestDeviceStatus:onSuccess: " + percent);
                String suffix = percent + "%";
                String prefixStr = SkinResources.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                // With custom fonts the font is applied and the text is set directly; otherwise
                // SkinTextHelper sets the text.
                if (AppConfig.customFontEnabled) {
                    FontApplier.getInstance().applyFont(strengthText, FontManager.getInstance().getTextTypeface());
                    strengthText.setText(String.format(prefixStr, suffix));
                } else {
                    SkinTextHelper.setText(strengthText, (CharSequence) String.format(prefixStr, suffix), 0);
                }

                // 50% counts as weak, so the tip shows for any value up to and including 50.
                if (percent <= 50) {
                    strengthWeakText.setVisibility(View.VISIBLE);
                } else {
                    strengthWeakText.setVisibility(View.INVISIBLE);
                }

                updateStrengthBar(percent);
            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.error("DirectConnect", "FragDirectEZ4ConnectSuccess:requestDeviceStatus:onFailed: " + error.getLocalizedMessage());
            }
        });
    }

    private void loadSuccessImage() {
        Drawable srcDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_alternateaddsucess_001_2");
        Drawable outDrawable = SkinResources.tintDrawable(WAApplication.appInstance, srcDrawable, ThemeColors.accentColor);
        // Tinting may yield null, or the view may not be bound yet; in either case the image is
        // left as the layout defines it.
        if (outDrawable != null && successImage != null) {
            successImage.setImageDrawable(outDrawable);
        }
    }

    // Programmatic theming method
    private void applyTheme() {
        // Text colors
        strengthText.setTextColor(ThemeColors.textColorPrimary);
        strengthWeakText.setTextColor(ThemeColors.textColorPrimary);

        // Apply skin to the root view
        applyCommonStyle(rootView);

        // Button text colors
        nextButton.setTextColor(ThemeColors.buttonTextColor);

        // Button background
        Drawable colorDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        // The button background is wrapped before tinting and then given a colour state list built
        // from the two gradient colours.
        Drawable drawable = SkinResources.wrapDrawable(colorDrawable);
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        nextButton.setBackground(drawable);

        // Success image
        loadSuccessImage();
    }

    /**
     * Apply font
     */
    private void applyButtonFont() {
        if (AppConfig.customFontEnabled) {
            FontApplier.getInstance().applyFont(nextButton, FontManager.getInstance().getButtonFont());
        }
    }

    /**
     * Open alias setting page
     */
    private void openAliasSetting(DeviceItem wifDevItem){
        // The device is handed over through the static pendingItem field, not the intent, so it
        // must be set before the activity starts. Request code 1 is the one onActivityResult
        // expects.
        AliasSettingActivity.pendingItem = new DeviceWFUPItem("upnp", wifDevItem);
        Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
        intent.putExtra("fromWPS", "fromWPS");
        startActivityForResult(intent, 1);
    }

    /**
     * Update strength bar
     * @param strengthPercent percent value of strength
     */
    private void updateStrengthBar(int strengthPercent) {
        // The old drawable's bounds are saved because the replacement LayerDrawable starts with
        // empty bounds. They are reapplied at the end so the bar draws at its laid-out size
        // straight away.
        Rect bounds = strengthBar.getProgressDrawable().getBounds();
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable secondProgressDrawable = new ColorDrawable(Color.TRANSPARENT);
        Drawable progressDrawable = null;
        // The drawable is chosen by band: 0–33, 34–66, 67–99, and exactly 100. Only the upper two
        // bands are tinted with the accent colour, and only when themeIconTint is set. For
        // example, 66 falls in the second band and 67 in the third.
        if (strengthPercent <= 33) {
            progressDrawable = SkinResources.getDrawable(
                    WAApplication.appInstance,
                    0,
                    "deviceaddflow_addsucess_003_default_an");
        } else if (strengthPercent <= 66) {
            progressDrawable = SkinResources.getDrawable(
                    WAApplication.appInstance,
                    0,
                    "deviceaddflow_addsucess_004_default_an");
        } else if (strengthPercent < 100) {
            progressDrawable = SkinResources.getDrawable(
                    WAApplication.appInstance,
                    0,
                    "deviceaddflow_addsucess_005_1_default_an");
            if (AppConfig.themeIconTint)
                progressDrawable = SkinResources.tintDrawable(progressDrawable, ThemeColors.accentColor);
        } else {
            progressDrawable = SkinResources.getDrawable(
                    WAApplication.appInstance,
                    0,
                    "deviceaddflow_addsucess_005_default_an");
            if (AppConfig.themeIconTint)
                progressDrawable = SkinResources.tintDrawable(progressDrawable, ThemeColors.accentColor);
        }

        // Scaling only horizontally from the left lets the drawable's level crop its width, so the
        // visible fill tracks the bar's progress. A scaleHeight of -1 leaves the height unscaled.
        progressDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1.0f);

        Drawable progressLayerDrawables[] = {
                backgroundDrawable,
                secondProgressDrawable,
                progressDrawable
        };
        LayerDrawable progressLayerDrawable = new LayerDrawable(progressLayerDrawables);
        // ProgressBar locates its layers by these standard ids; the progress layer's level is what
        // it updates from the progress value. The background and secondary layers are transparent,
        // so only the fill is drawn.
        progressLayerDrawable.setId(0, android.R.id.background);
        progressLayerDrawable.setId(1, android.R.id.secondaryProgress);
        progressLayerDrawable.setId(2, android.R.id.progress);

        strengthBar.setVisibility(View.VISIBLE);
        strengthBar.setProgress(strengthPercent);
        strengthBar.setProgressDrawable(progressLayerDrawable);
        strengthBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Overrides {@link FragDirectLinkBase#onNextClicked()}.
     */
    @Override
    public void onNextClicked() {
        // The base behaviour runs first. After that, nothing happens if the fragment is detached
        // or the activity has no device.
        super.onNextClicked();
        if (getActivity() == null)
            return;

        LinkDeviceAddActivity _activity = (LinkDeviceAddActivity) getActivity();
        DeviceItem deviceItem = _activity.getDeviceItem();
        if (deviceItem == null)
            return;

        // When isZentaliaAp() reports true, the page goes straight to the phone Wi-Fi change page,
        // before any alias or service step and regardless of changePhoneWiFiEnabled.
        if (WiFiUtils.INSTANCE.isZentaliaAp()) {
            ((LinkDeviceAddActivity) getActivity()).showFragment(new FragDirectEZ4ChangePhoneWiFi(), false);
            return;
        }

        // If device has not setup alias name, go to setting alias page
        if (deviceItem.Name.trim().length() != 0
                && !deviceItem.Name.equals(deviceItem.ssidName)) {
            openNextSetupStep();
        } else {
            // With alias checking enabled, the device is asked first whether renaming is allowed;
            // otherwise the alias page opens unconditionally.
            if (AppConfig.aliasSettingEnabled) {
                checkDeviceOperation(deviceItem);
            } else {
                openAliasSetting(deviceItem);
            }
        }
    }

    public void bindClickListeners() {
        // Needs initViews to have run first, because nextButton is only assigned there.
        nextButton.setOnClickListener((v) -> onNextClicked());
    }

    public void initStyles() {
        applyButtonFont();
        applyTheme();
    }

    public void initViews() {
        strengthBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);
        connectNetworkText = (TextView) rootView.findViewById(R.id.tv_connect_network);
        strengthText = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        strengthWeakText = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);
        // The weak-signal tip is three localized lines joined with newlines. It starts invisible
        // and is only shown by refreshSignalStrength once a percentage of 50 or less arrives.
        String weakStrengthTip = SkinResources.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") +
                "\n" +
                SkinResources.getString("adddevice_1_Please_move_the_device_closer_to_the_router") +
                "\n" +
                SkinResources.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        SkinTextHelper.setText(strengthWeakText, weakStrengthTip, -1);
        strengthWeakText.setVisibility(View.INVISIBLE);

        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);

        String prefixStr = SkinResources.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        // Until the device replies, the strength format is filled with the localized loading text
        // instead of a percentage.
        SkinTextHelper.setText(strengthText, String.format(prefixStr, SkinResources.getString("adddevice_Loading____")), 0);

        connectNetworkText.setText(SkinResources.getString("adddevice_Connected_to_Network"));

        nextButton.setText(SkinResources.getString("adddevice_Next"));
        // The shared header's Next and Cancel are hidden, so this page's own button is the only
        // way forward; Back stays available.
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        setCancelVisible(rootView, false);
        setTitle(rootView, ResourceStrings.getString("adddevice_Connected"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null)
            return;

        LinkDeviceAddActivity _activity = (LinkDeviceAddActivity) getActivity();

        // Anything other than request 1 returning result code 2 skips the extras and either opens
        // the phone Wi-Fi change page or finishes.
        if (!(requestCode == 1 && resultCode == 2)) {
            if (AppConfig.changePhoneWiFiEnabled && WiFiUtils.INSTANCE.isZentaliaAp()) {
                _activity.showFragment(new FragDirectEZ4ChangePhoneWiFi(), false);
            } else {
                getActivity().finish();
            }
            return;
        }

        DeviceItem deviceItem = _activity.getDeviceItem();
        if (deviceItem == null)
            return;

        // Extras are checked in the order Alexa, tvs, DUEROS, and only the first present one is
        // acted on. When none are present, the code falls back to the Wi-Fi change page or
        // finishing.
        if (data.hasExtra("Alexa")) {
            boolean alexaLinked = data.getBooleanExtra("Alexa", false);
            // With the splash option on, an unlinked account goes to the splash page if a
            // serialized profile came back, and to the not-logged-in ready page otherwise. With
            // the option off, the linked flag is passed straight to the ready page.
            if (AppConfig.alexaSplashEnabled) {
                if (alexaLinked) {
                    openAlexaReady(deviceItem, true);
                } else {
                    if (data.hasExtra("AlexaSplash")) {
                        AlexaProfileInfo profileInfo = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                        openAlexaSplash(deviceItem, profileInfo);
                    } else {
                        openAlexaReady(deviceItem, false);
                    }
                }
            } else {
                openAlexaReady(deviceItem, alexaLinked);
            }
        } else if (data.hasExtra("tvs")) {
            TvsManager.getInstance().startSetup(getActivity(), deviceItem);
        } else if (data.hasExtra("DUEROS")) {
            boolean duerosLinked = data.getBooleanExtra("DUEROS", false);
            openDuerosReady(deviceItem, duerosLinked);
        } else if (AppConfig.changePhoneWiFiEnabled && WiFiUtils.INSTANCE.isZentaliaAp()) {
            ((LinkDeviceAddActivity) getActivity()).showFragment(new FragDirectEZ4ChangePhoneWiFi(), false);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking uses the hosting activity's device item, so this cast assumes the fragment is
        // attached to a LinkDeviceAddActivity at creation.
        if(AppConfig.analyticsEnabled){
            // Tracking
            DeviceItem trackingItem = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
            AnalyticsHelper.clickTracker.track(trackingItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated. Views, listeners and
        // styles are still re-bound on every call, in this order, because the later two steps use
        // fields set by initViews.
        if (rootView == null) {
            // Inflated with no parent, so layout parameters from the container are not applied at
            // inflation.
            rootView  = inflater.inflate(R.layout.frag_directez3_success, null);
        }

        initViews();
        bindClickListeners();
        initStyles();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The signal strength is re-queried every time the page becomes visible, including on
        // return from the alias page.
        refreshSignalStrength();
        onStepShown();
    }

    private void loginWithAlexaToken(DeviceItem deviceItem) {
        // The loading indicator is shown before the login request. The delayed post below hides it
        // after 20 seconds even if no callback ever arrives.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
        if (mainHandler == null)
            return;

        // Hide the progress after 20 seconds at the latest
        mainHandler.postDelayed(() -> WAApplication.appInstance.showLoading(getActivity(), false, null), 20000);

        DuerosLoginManager.DuerosLoginCallback loginCallback = new DuerosLoginManager.DuerosLoginCallback() {
            @Override
            public void onSuccess(DuerosLoginInfo infoData) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (mainHandler == null)
                    return;

                // The account counts as linked only when the reply's msg equals "login".
                // Navigation is posted to the main thread because the callback may arrive
                // elsewhere.
                mainHandler.post(() -> openDuerosReady(deviceItem, infoData.msg.equals("login")));
            }

            @Override
            public void onFailure(int errorCode, Exception error) {
                // On failure the error is logged only when present, and the user gets a failure
                // toast without any page change.
                if (error != null) {
                    AppLogger.info("AMAZON-ALEXA", getPageName() + " clickDueros getUserInfo failed: " + error.getLocalizedMessage());
                }

                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Fail"));
            }
        };

        DuerosLoginManager.login(deviceItem, "ALEXA", loginCallback);
    }

    private void openDuerosReady(DeviceItem deviceItem, boolean duerosLinked) {
        FragDuerosReadyInfo readyInfo = new FragDuerosReadyInfo();
        // The device and the activity's fragment container id are passed to the ready page through
        // this data object.
        DuerosDataInfo dataInfo = new DuerosDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        readyInfo.setDataInfo(dataInfo);
        readyInfo.setLoggedIn(duerosLinked);

        // The page is only shown if the fragment is still attached; otherwise the built fragment
        // is dropped.
        if (getActivity() == null)
            return;

        ((LinkDeviceAddActivity) getActivity()).showFragment(readyInfo, false);
    }

    // Check the alias name is available for setting or not
    private void checkDeviceOperation(DeviceItem item) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // A non-ResponseData result, or one with an empty body, falls through to the alias
                // page. The body is compared case-insensitively: "ok" or "unknown command" opens
                // the alias page, and "operation not allowed" skips to openNextSetupStep. Any
                // other body leaves this page as it is.
                if (data != null
                        && data instanceof ResponseData
                        && !TextUtils.isEmpty(((ResponseData) data).body)) {
                    String resultValue = ((ResponseData) data).body;
                    if (TextUtils.isEmpty(resultValue)
                            || TextUtils.equals("ok", resultValue.toLowerCase())
                            || TextUtils.equals("unknown command", resultValue.toLowerCase())) {
                        openAliasSetting(item);
                    } else if (TextUtils.equals(resultValue.toLowerCase(), "operation not allowed")) {
                        openNextSetupStep();
                    }
                } else {
                    openAliasSetting(item);
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                openAliasSetting(item);
            }
        };

        DeviceActions.queryOperationStatus(item, callback);
    }

    private void openAlexaReady(DeviceItem deviceItem, boolean alexaLinked) {
        FragAmazonAlexaReadyInfo readyInfo = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        readyInfo.setDataInfo(dataInfo);
        readyInfo.setLoggedIn(alexaLinked);
        // Marks the ready page as reached from the setup flow, and it is placed in the same
        // container used by the other follow-up pages.
        readyInfo.setFromSetupFlow(true);

        ((LinkDeviceAddActivity) getActivity()).showFragment(readyInfo, false);
    }

    private void loginAmazonWithAccount(DeviceItem deviceItem) {
        // Exactly one callback is expected to hide the loading indicator; each of the four
        // outcomes hides it before doing anything else.
        WAApplication.appInstance.showLoading(getActivity(), true, null);
        AlexaCallback callback = new AlexaCallback() {

            @Override
            public void onNotLoggedIn() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                mainHandler.post(() -> openAlexaReady(deviceItem, false));
            }

            @Override
            public void onProfileReceived(AlexaProfileInfo profileInfo) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // A null profile only hides the loading indicator and leaves this page showing.
                if (profileInfo == null)
                    return;

                mainHandler.post(() -> openAlexaSplash(deviceItem, profileInfo));
            }

            @Override
            public void onLoggedIn() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                mainHandler.post(() -> openAlexaReady(deviceItem, true));
            }

            @Override
            public void onError(Exception error) {
                AppLogger.info("AMAZON-ALEXA", getPageName() + " clickAmazonWithAccount getUserInfo failed: " + error);
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Fail"));
                mainHandler.post(() -> openAlexaReady(deviceItem, false));
            }
        };

        AlexaLoginManager.requestProfile(deviceItem, callback);
    }

    /**
     * Hands the device and the received profile to the splash page, shown in the activity's
     * add-device container as part of the setup flow.
     */
    private void openAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo profileInfo) {
        FragAlexaSplash splashFrag = new FragAlexaSplash();
        DataInfo infoData = new DataInfo();
        infoData.deviceItem = deviceItem;
        infoData.frameId = R.id.vlink_add_frame;
        splashFrag.setDataInfo(infoData);
        splashFrag.setProfileInfo(profileInfo);
        splashFrag.setFromSetupFlow(true);

        ((LinkDeviceAddActivity) getActivity()).showFragment(splashFrag, false);
    }
}
