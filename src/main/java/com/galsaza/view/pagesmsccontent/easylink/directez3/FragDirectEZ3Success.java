/*
 * Last page of a direct device-add flow: it shows the linked device's Wi-Fi strength, then sends
 * the user on to naming or voice-service setup. onCreateView inflates once and runs initViews,
 * bindListeners and applySkin in that order, because the last two use views that initViews looks
 * up. Each onResume fetches device properties and turns the signal into a percentage text, a
 * weak-signal warning and a coloured bar. The page button runs onPrevClicked. A rename comes back
 * through onActivityResult, and Alexa replies come back through AmazonLoginCallback, which posts
 * page changes to the shared handler.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.annotation.TargetApi;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.voice.alexa.login.AlexaLoginManager;
import com.voice.tvs.TvsManager;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.DeviceActions.DevicePropertyCallback;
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
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;

import config.AppConfig;
import config.ThemeColors;

public class FragDirectEZ3Success extends FragDirectLinkBase {
    private TextView connectingText;
    private ImageView successImage;
    private TextView wifiStrengthTip;
    private TextView wifiWeakTip;
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance.
     */
    View rootView;
    /**
     * Main-looper handler shared with AmazonLoginCallback and the DuerOS callback, so page
     * switches made from their results run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private Button nextButton;
    SeekBar strengthBar;

    /**
     * Asks the device for its properties and, on success, fills the strength text, the weak tip
     * and the bar. A failure does nothing, so the Loading text set by initViews stays.
     */
    private void refreshWifiStrength() {
        // Returns when the fragment is detached, since the device item comes from the host
        // activity.
        if (this.getActivity() == null) {
            return;
        }
        final DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
        if (deviceItem == null) return;
        DeviceActions.getDeviceProperty(deviceItem, new DevicePropertyCallback() {
            @Override
            public void onSuccess(String id, DeviceProperty property) {
                int rssiPercent = NetworkUtils2.rssiToPercent(property.rssi);
                // Example: a percent of 72 becomes "72%" and is formatted into the placeholder of
                // the skin string.
                String strNetPre = rssiPercent + "%";
                String strCurrentNet = SkinResources.getString("adddevice_Current_Wi_Fi_strength_of_device___");
                strCurrentNet = String.format(strCurrentNet, strNetPre);
                // With custom fonts on, the text typeface is applied and plain text is set.
                // Otherwise the skin helper sets the text.
                if (AppConfig.customFontEnabled) {
                    FontApplier.getInstance().applyFont(wifiStrengthTip, FontManager.getInstance().getTextTypeface());
                    wifiStrengthTip.setText(strCurrentNet);
                } else {
                    SkinTextHelper.setText(wifiStrengthTip, strCurrentNet, 0);
                }
                // The warning shows at 50% or less: 50 shows it and 51 hides it. INVISIBLE keeps
                // its layout space, so the page does not shift.
                if (rssiPercent <= 50) {
                    wifiWeakTip.setVisibility(View.VISIBLE);
                } else {
                    wifiWeakTip.setVisibility(View.INVISIBLE);
                }
                updateStrengthBar(rssiPercent);

            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Tints the skin's success image with the theme icon colour. If the skin has no such drawable,
     * the image from the layout stays.
     */
    private void applySuccessImage() {
        Drawable defaultDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_alternateaddsucess_001_2");
        defaultDrawable = SkinResources.tintDrawable(WAApplication.appInstance, defaultDrawable, ThemeColors.iconColor);
        if (defaultDrawable != null && successImage != null) {
            successImage.setImageDrawable(defaultDrawable);
        }
    }

    /**
     * Colours both tips and the button, and gives the button a background tinted between the
     * gradient start and end colours. initViews must have run first, because these fields are used
     * directly.
     */
    @TargetApi(value = 21)
    private void applyStyles() {
        wifiStrengthTip.setTextColor(ThemeColors.textColorPrimary);
        wifiWeakTip.setTextColor(ThemeColors.textColorPrimary);
        applyCommonStyle(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        Drawable nextdrawabe = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background));
        nextdrawabe = SkinResources.tintDrawable(nextdrawabe, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        nextButton.setBackground(nextdrawabe);
        applySuccessImage();
    }


    /**
     * The configured button font is applied only when custom fonts are enabled; otherwise the
     * layout font stays.
     */
    private void applyButtonFont() {
        if (AppConfig.customFontEnabled) {
            FontApplier.getInstance().applyFont(nextButton, FontManager.getInstance().getButtonFont());
        }
    }

    /**
     * Rebuilds the bar's layered drawable so its image matches the strength band, then sets the
     * progress. The scale of 1 by -1 lets the image width follow the progress level while its
     * height stays unscaled.
     */
    private void updateStrengthBar(int strength) {
        // Bounds of the current drawable are read before it is replaced, so they can be handed to
        // the new one.
        Rect bounds = strengthBar.getProgressDrawable().getBounds();
        // Transparent drawables fill the background and secondary-progress layers, so only the
        // strength image shows.
        ColorDrawable tempDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable secondDrawable = new ColorDrawable(Color.TRANSPARENT);
        Drawable progressDrawable;
        // Bands: 0–33, 34–66, 67–99, and 100 or more each pick their own image. For example, 70
        // falls in the third band and picks the 005_1 image.
        if (strength <= 33) {
            progressDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (strength <= 66) {
            progressDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (strength < 100) {
            progressDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else {
            progressDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_005_default_an");
        }
        // Clip the strength image horizontally from the left according to the progress level
        Drawable processDrawable = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{tempDrawable, secondDrawable, processDrawable});
        // These ids tell the SeekBar which layer is the background, the secondary progress and the
        // progress; only the progress layer gets the bar's level.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        strengthBar.setVisibility(View.VISIBLE);
        strengthBar.setProgress(strength);
        strengthBar.setProgressDrawable(layerDrawable);
        // Reuses the bounds saved before the swap, so the new drawable covers the same area as the
        // old one.
        strengthBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Main routing step, run by the page's own button. It checks the activity's device for a
     * default name, then picks the next setup step from the app's current device.
     */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if (this.getActivity() == null) {
            return;
        }
        DeviceItem deviceItem = ((LinkDeviceAddActivity) this.getActivity()).getDeviceItem();
        if (deviceItem == null) return;
        // A device still carrying its default name is renamed first; otherwise continue with voice service setup
        if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
            // Example: a Name of "" or one equal to ssidName opens AliasSettingActivity with
            // request code 1. Its answer is handled in onActivityResult.
            AliasSettingActivity.pendingItem = new DeviceWFUPItem("upnp", deviceItem);
            Intent intent = new Intent(this.getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            this.startActivityForResult(intent, 1);
        } else {
            // Voice-service checks read the app-wide current device, not the activity's device
            // item.
            DeviceItem deviceItem2 = WAApplication.appInstance.currentDevice;
            if (deviceItem2 == null) {
                return;
            }
            AppLogger.log("AMAZON-ALEXA", this.getPageName() + "deviceItem.Name: " + deviceItem2.Name + "   " + deviceItem2.devStatus.alexa_ver);
            // Order of preference: Alexa, then TVS when tvs_ver is set and TVS is enabled, then
            // DuerOS on the same terms, then the fallback.
            if (WAApplication.appInstance.currentDevice.devStatus.isSupportAmazonAlexa()) {
                this.startAlexaLogin(deviceItem2);
            } else if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
                TvsManager.getInstance().startSetup(this.getActivity(), deviceItem2);
            } else if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
                this.startDuerosLogin(deviceItem2);
            } else {
                // Fallback: the network switch page opens only when the feature is enabled and a
                // network is available. Otherwise the add flow ends by finishing the activity.
                if (AppConfig.switchNetworkEnabled && NetworkUtils2.isNetworkAvailable()) {
                    FragDirectSwitchNetwork_Android_O fragswitch = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) this.getActivity()).showFragment(fragswitch, false);
                } else {
                    this.getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
    }

    /**
     * Next runs the same routing as onPrevClicked.
     */
    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrevClicked();
            }
        });
    }


    /**
     * Fonts are applied before styles; both need the views found by initViews.
     */
    public void applySkin() {
        this.applyButtonFont();
        this.applyStyles();
    }

    public void initViews() {
        strengthBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);
        connectingText = (TextView) rootView.findViewById(R.id.tv_connect_network);
        wifiStrengthTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
        wifiWeakTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
        successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);
        // The weak-signal warning is three skin strings joined by newlines. It stays hidden until
        // a strength of 50% or less arrives.
        String toastWifiWeak = SkinResources.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_");
        toastWifiWeak = toastWifiWeak + "\n" + SkinResources.getString("adddevice_1_Please_move_the_device_closer_to_the_router") + "\n";
        toastWifiWeak = toastWifiWeak + SkinResources.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        SkinTextHelper.setText(wifiWeakTip, toastWifiWeak, -1);
        wifiWeakTip.setVisibility(View.INVISIBLE);

        nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);
        // Placeholder text until refreshWifiStrength fills in the percentage.
        String strCurrentNet = SkinResources.getString("adddevice_Current_Wi_Fi_strength_of_device___");
        strCurrentNet = String.format(strCurrentNet, SkinResources.getString("adddevice_Loading____"));
        SkinTextHelper.setText(wifiStrengthTip, strCurrentNet, 0);
        connectingText.setText(SkinResources.getString("adddevice_Connected_to_Network"));
        nextButton.setText(SkinResources.getString("adddevice_Next"));
        // Of the base navigation controls only prev is shown; next and cancel are hidden, and
        // nextButton does the forward step.
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        setCancelVisible(rootView, false);
        setTitle(rootView, SkinResources.getString("adddevice_Connected").toUpperCase());
    }


    /**
     * Handles the result of the rename started in onPrevClicked; its extras decide which
     * voice-service page follows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras are read only for request 1 with result code 2. Any other result goes straight to
        // the network switch page or finishes the activity.
        if (requestCode == 1 && resultCode == 2) {
            if (this.getActivity() == null) {
                return;
            }
            DeviceItem deviceItem = ((LinkDeviceAddActivity) this.getActivity()).getDeviceItem();
            if (deviceItem == null) return;
            // With splash enabled: true opens the ready page logged in; false with an AlexaSplash
            // profile opens the splash; otherwise the ready page opens logged out. With splash
            // disabled, the flag goes straight to the ready page.
            if (data.hasExtra("Alexa")) {
                boolean Alexa = data.getBooleanExtra("Alexa", false);
                if (AppConfig.alexaSplashEnabled) {
                    if (Alexa) {
                        showAlexaReady(deviceItem, true);
                    } else if (data.hasExtra("AlexaSplash")) {
                        showAlexaSplash(deviceItem, (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash"));
                    } else {
                        showAlexaReady(deviceItem, false);
                    }
                } else {
                    showAlexaReady(deviceItem, Alexa);
                }
            } else if (data.hasExtra("tvs")) {
                TvsManager.getInstance().startSetup(this.getActivity(), deviceItem);
            } else if (data.hasExtra("DUEROS")) {
                showDueros(deviceItem, data.getBooleanExtra("DUEROS", false));
            } else {
                if (AppConfig.switchNetworkEnabled && NetworkUtils2.isNetworkAvailable()) {
                    FragDirectSwitchNetwork_Android_O fragswitch = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) this.getActivity()).showFragment(fragswitch, false);
                } else {
                    this.getActivity().finish();
                }
            }
        } else {
            if (AppConfig.switchNetworkEnabled && NetworkUtils2.isNetworkAvailable()) {
                FragDirectSwitchNetwork_Android_O fragswitch = new FragDirectSwitchNetwork_Android_O();
                ((LinkDeviceAddActivity) this.getActivity()).showFragment(fragswitch, false);
            } else {
                this.getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and only once. Later calls reuse rootView but still rerun
        // initViews, bindListeners and applySkin.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_directez3_success, null);

        initViews();
        bindListeners();
        applySkin();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("DIRECT-LINK", getPageName() + "Direct EZLink Success.");
        // The strength is read again on every resume, so returning to the page shows a fresh
        // value.
        this.refreshWifiStrength();
        onStepShown();
    }


    /**
     * Always marks the page as part of the setup flow. The Alexa account state is passed
     * separately in isLoggedIn.
     */
    void showAlexaReady(DeviceItem deviceItem, boolean isLoggedIn) {
        // Builds the next page's data: the device, and the frame id in the host activity that the
        // new page fills.
        FragAmazonAlexaReadyInfo fragAlexaReade = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragAlexaReade.setDataInfo(dataInfo);
        fragAlexaReade.setLoggedIn(isLoggedIn);
        fragAlexaReade.setFromSetupFlow(true);
        ((LinkDeviceAddActivity) this.getActivity()).showFragment(fragAlexaReade, false);
    }

    /**
     * Shows a wait indicator and asks the DuerOS login manager for the device's state. On success
     * it opens the DuerOS page with the returned login state. On failure it logs, hides loading
     * and shows a fail toast, leaving this page in place.
     */
    private void startDuerosLogin(final DeviceItem deviceItem) {
        String strLoading = SkinResources.getString("content_Please_wait");
        WAApplication.appInstance.showLoading(this.getActivity(), true, strLoading);
        Handler handler = this.handler;
        if (handler == null) return;
        // Hide the loading indicator after a timeout in case no answer arrives
        handler.postDelayed(() -> WAApplication.appInstance.showLoading(this.getActivity(), false, null), 20000);
        DuerosLoginManager.login(deviceItem, "ALEXA", new DuerosLoginManager.DuerosLoginCallback() {
            @Override
            public void onSuccess(final DuerosLoginInfo loginInfo) {
                WAApplication.appInstance.showLoading(FragDirectEZ3Success.this.getActivity(), false, null);
                Handler handler = FragDirectEZ3Success.this.handler;
                if (handler == null) return;
                // A msg of exactly "login" opens the page as logged in; any other value opens it
                // as logged out.
                handler.post(() -> FragDirectEZ3Success.this.showDueros(deviceItem, loginInfo.msg.equals("login")));
            }

            @Override
            public void onFailure(int error, Exception e) {
                if (e != null)
                    AppLogger.log("AMAZON-ALEXA", FragDirectEZ3Success.this.getPageName() + " clickDueros getUserInfo failed: " + e.getLocalizedMessage());
                WAApplication.appInstance.showLoading(FragDirectEZ3Success.this.getActivity(), false, null);
                WAApplication.appInstance.showToast(FragDirectEZ3Success.this.getActivity(), true, SkinResources.getString("adddevice_Fail"));
            }
        });
    }

    private void showDueros(DeviceItem deviceItem, boolean isLoggedIn) {
        FragDuerosReadyInfo fragDueros = new FragDuerosReadyInfo();
        DuerosDataInfo dataInfo = new DuerosDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragDueros.setDataInfo(dataInfo);
        fragDueros.setLoggedIn(isLoggedIn);
        // Returns without switching pages when the fragment is detached.
        if (getActivity() == null) return;
        ((LinkDeviceAddActivity) this.getActivity()).showFragment(fragDueros, false);
    }

    /**
     * Shows loading without text. AmazonLoginCallback hides it on each of its four outcomes and
     * posts the next page to handler.
     */
    private void startAlexaLogin(DeviceItem deviceItem) {
        WAApplication.appInstance.showLoading(this.getActivity(), true, null);
        AlexaLoginManager.requestProfile(deviceItem, new AmazonLoginCallback(this, deviceItem));

    }

    /**
     * Opens the splash page with the received profile, marked as part of the setup flow, in the
     * same frame the ready page uses.
     */
    void showAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo profileInfo) {
        FragAlexaSplash fragAlexaReade = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        fragAlexaReade.setDataInfo(dataInfo);

        fragAlexaReade.setProfileInfo(profileInfo);
        fragAlexaReade.setFromSetupFlow(true);
        ((LinkDeviceAddActivity) this.getActivity()).showFragment(fragAlexaReade, false);
    }
}
