/*
 * Drives the device-add step in which the user joins the speaker's temporary Wi-Fi network. It
 * builds the instruction labels and SSID hint once in onCreateView, then on every onResume checks
 * GPS and whether the phone is already on the device's access point. When it is,
 * connectDirectSpeaker seeds WAApplication's currentDevice with a computed IP and the current SSID
 * and calls onPrevClicked, which starts SpeakerOnlineWaitThread to poll DeviceManager for a device
 * with that SSID. Once one is found, the thread either requests the device's AP list, whose
 * callback picks the password step or the AP-list step, or jumps to the choose-network step.
 * DirectLinkWaitThread is a shorter poll used when the page resumes after a pause and the phone is
 * not yet on the access point.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import com.galsaza.utils.WiFiUtils;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.FailedLogStore;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.ResourceStrings;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSetup_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragWiFiConnectHelperH5;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

/**
 * 功能：选择设置设备
 */
public class FragDirectEZ3SelectDevice extends FragDirectLinkBase {
    //界面
    private View rootView = null;
    /**
     * In order: the intro line, then the numbered steps 1 to 3; label3 also carries the coloured
     * SSID span built in initViews.
     */
    TextView label1;
    TextView label2;
    TextView label3;
    TextView label4;
    ImageView ssidHintImage;
    private Button wifiSettingButton = null;
    private Button cancelButton;
    private TextView helpText;
    private View selectView;
    private View gpsView;
    private Button gpsButton = null;
    private TextView gpsHintText = null;
    Button connHelpButton = null;

    /**
     * Set by onPause and cleared only in onDestroyView, so it stays true from the first pause
     * until the view is torn down; onResume uses it to tell a return from another screen apart
     * from the first display.
     */
    boolean isPaused = false;
    /**
     * Cleared only inside showConnectNewSpeakerHint, so the first call there is swallowed and
     * later calls show the toast.
     */
    private boolean isFirstResume = true; //判断是否是第一次进入
    /**
     * The Looper of the SpeakerOnlineWaitThread parked after a match; written on that worker
     * thread and read or quit from onDestroy on the main thread, hence volatile.
     */
    private volatile Looper speakerWaitLooper = null;

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        new SpeakerOnlineWaitThread().start();
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        if (getActivity() == null) return;

        // In the EZ3 flow the user returns to device search, unless the manager already holds
        // devices; in that case the activity closes instead.
        if (AppConfig.directEz3Flow) {
            if (LinkDeviceAddActivity.isFromDeviceSearch) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            } else if (DeviceManager.getInstance().hasDevices()) {//设备管理中有设备
                if (getActivity() != null)
                    getActivity().finish();
            } else {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            }
        } else if (LinkDeviceAddActivity.isSpeakerSelectMode) { //特定业务
            // In speaker-select mode this page was pushed on the back stack, so popping it returns
            // to the caller.
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (AppConfig.backToDirectDeviceList) {  // 退回已连接设备列表
            if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
            }
        } else {
            // When the user came from device search, nothing happens here.
            if (!LinkDeviceAddActivity.isFromDeviceSearch && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected boolean showBackButton() {
        // The system back arrow is not offered on this step.
        return false;
    }

    /**
     * Must run after initViews, since it attaches to the views found there.
     */
    public void bindClickListeners() {
        if (connHelpButton != null) {
            connHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, new FragWiFiConnectHelperH5(), true);
                }
            });
        }

        // wifiSettingButton is used without a null check, so the layout must contain it. Opening
        // system Wi-Fi settings is how the user joins the speaker's network, and onResume runs the
        // detection on return.
        wifiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Speaker-select mode only pops this page; otherwise the base class's
                    // cancelSetup ends the flow.
                    if (LinkDeviceAddActivity.isSpeakerSelectMode) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else
                        cancelSetup();
                }
            });
        }

        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the "could not find" text opens the alternate setup guide on top of
                    // this page.
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, new FragDirectSetup_Android_O(), true);
                }
            });
        }

    }


    /**
     * Fonts are applied first, then theme colours and backgrounds.
     */
    public void refreshStyle() {
        applyFonts();
        applyThemeColors();
    }

    /**
     * Requires rootView to be inflated already; onCreateView calls it right after inflation.
     */
    public void initViews() {

        label1 = (TextView) rootView.findViewById(R.id.tv_label1);
        label2 = (TextView) rootView.findViewById(R.id.tv_label2);
        label3 = (TextView) rootView.findViewById(R.id.tv_label3);
        label4 = (TextView) rootView.findViewById(R.id.tv_label4);
        ssidHintImage = rootView.findViewById(R.id.vimg_ssid_hint);
        wifiSettingButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);
        selectView = rootView.findViewById(R.id.ll_select);
        gpsView = rootView.findViewById(R.id.rl_gps);
        gpsButton = rootView.findViewById(R.id.btn_gps);
        gpsHintText = rootView.findViewById(R.id.tv_gps_hint);

        // The help button is optional in the layout. setCompoundDrawables draws nothing unless
        // bounds are set, so bounds come from the drawable's minimum size, and the drawable goes
        // in the right-hand slot.
        connHelpButton = rootView.findViewById(R.id.btn_conn_help_h5);
        if (connHelpButton != null) {
            connHelpButton.setVisibility(View.VISIBLE);
            Drawable leftDrawable = SkinResources.getDrawable("deviceaddflow_directlyconnecttips_help_02");
            if (leftDrawable != null) {
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                connHelpButton.setCompoundDrawables(null, null, leftDrawable, null);
            }
        }

        String notFoundText = SkinResources.getString("adddevice_Could_not_find_Zentalia_XXXX_");
        // INVISIBLE hides the help text but keeps its space in the layout.
        if (LinkDeviceAddActivity.isSpeakerSelectMode) {
            helpText.setVisibility(View.INVISIBLE);
        } else {
            helpText.setVisibility(View.VISIBLE);
            // replaceAll treats its first argument as a regex and ssidPrefix as a
            // replacement string, so '$' or '\' in the prefix would be interpreted rather than
            // copied.
            notFoundText = notFoundText.replaceAll("Zentalia", ssidPrefix);
            helpText.setText(notFoundText);
        }
        helpText.setTextColor(ThemeColors.accentColor);

        wifiSettingButton.setText(SkinResources.getString("adddevice_Settings"));
        if (cancelButton != null)
            cancelButton.setText(SkinResources.getString("adddevice_Cancel_setup"));
        if (gpsButton != null)
            gpsButton.setText(SkinResources.getString("adddevice_Settings"));

        if (gpsHintText != null)
            gpsHintText.setText(SkinResources.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));

        String str = SkinResources.getString("adddevice_Now_connect_this_mobile_device_to_a_temporary_wireless_network_created_by_the_speaker");
        label1.setText(str);

        String stepOneText = SkinResources.getString("adddevice_1__Open_your_phone_settings_and_tap_on_Wi_Fi");
        label2.setText("1. " + stepOneText);

        str = SkinResources.getString("adddevice_2__Tap_on_______XXX____in_the_list_of_networks");
        str = "2. " + str;
        String ssidStr = ssidPrefix;
        // In speaker-select mode the step names the chosen speaker's strContext, or falls back to
        // a generic header string when there is none.
        if (LinkDeviceAddActivity.isSpeakerSelectMode) {
            if (LinkDeviceAddActivity.selectedSpeakerItem != null && !StringUtils.isEmpty(LinkDeviceAddActivity.selectedSpeakerItem.strContext)) {
                ssidStr = LinkDeviceAddActivity.selectedSpeakerItem.strContext;
            } else {
                ssidStr = SkinResources.getString("Device_name_header");
            }
        }
        // The template must hold one format specifier, which receives ssidStr.
        str = String.format(str, ssidStr);
        // indexOf finds the first occurrence. Because the text starts with "2. ", a positive index
        // means the SSID was found. The span covers the SSID plus the five characters after it:
        // with "Speaker" at index 10 it spans 10 to 22.
        int ssidStart = str.indexOf(ssidStr);
        SpannableString ss = new SpannableString(str);
        if (ssidStart > 0) {
            // The span is used only to colour the SSID in the accent colour; its onClick does
            // nothing.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.accentColor);
                    ds.setUnderlineText(false); // 去除超链接的下划线
                }

                @Override
                public void onClick(View widget) {

                }
            };
            ss.setSpan(clickableSpan, ssidStart, ssidStart + ssidStr.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label3.setText(ss);
        label3.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明，否则会一直出现高亮
        label3.setMovementMethod(LinkMovementMethod.getInstance());

        str = SkinResources.getString("adddevice_3__Return_to_this_App");
        label4.setText("3. " + str);
        // The hint overlay is positioned later, once layout has given the image a size.
        layoutSsidHint();

        // updateGpsState overwrites this title on every onResume.
        str = ResourceStrings.getString("adddevice_setup");
        setTitle(rootView, str);
        setPrevVisible(rootView, false);
        setNextVisible(rootView, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppConfig.directEz3Flow) {
            LinkDeviceAddActivity.lastWifiInfo = NetworkUtils2.getWifiInfo();
            String lastConnWifi = WAApplication.normalizeSsid(LinkDeviceAddActivity.lastWifiInfo.getSSID());
            AppLogger.info("DIRECT-LINK", getPageName() + "last connect WiFi is: " + lastConnWifi);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez3_select_device, null);
            initViews();
            bindClickListeners();
            setupStepListeners(rootView);
            refreshStyle();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPaused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speakerWaitLooper != null) {
            speakerWaitLooper.quit();
            speakerWaitLooper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Switches between the GPS panel and the instruction panel, sets the matching title, and
        // returns whether GPS is on.
        boolean gpsEnabled = updateGpsState();

        boolean isHaveMobile = NetworkUtils2.isNetworkAvailable();
        boolean isConnWifi = NetworkUtils2.isWifiConnected();
        // Logs "connected" only when a network is available and Wi-Fi is connected.
        AppLogger.info("DIRECT-LINK", "移动网络状态:"
                + (isHaveMobile && isConnWifi ? "连接" : "未连接"));

        String networkID = WAApplication.normalizeSsid(NetworkUtils2.getWifiInfo().getSSID());
        AppLogger.info("DIRECT-LINK", getPageName() + " direct link started, currNetwork: "
                + networkID + " API level: " + Build.VERSION.SDK_INT + " gpsEnable: " + gpsEnabled);

        if (WiFiUtils.INSTANCE.isZentaliaAp()) {
            connectDirectSpeaker();
        } else {
            if (gpsEnabled) {
                boolean isNewPattern = AppConfig.directSpeakerMode || AppConfig.directBoxMode;
                if (!isNewPattern) {
                    AppLogger.info("DIRECT-LINK", getPageName() + " is not direct speaker");
                    // On the first resume this only clears isFirstResume; on later ones it toasts
                    // a reminder to join the new device.
                    showConnectNewSpeakerHint();
                } else {
                    // On a first display nothing more starts unless the phone is already on the
                    // access point.
                    if (!isPaused) {
                        if (WiFiUtils.INSTANCE.isZentaliaAp()) {
                            connectDirectSpeaker();
                        }
                    } else {
                        if (WiFiUtils.INSTANCE.isZentaliaAp()) {
                            connectDirectSpeaker();
                        } else {
                            // After a return from another screen, polls for up to about 16 s for
                            // the phone to join the access point.
                            new DirectLinkWaitThread().start();
                        }
                    }
                }
            } else {
                // With GPS off, only the GPS panel shown by updateGpsState remains; the check
                // repeats on the next resume.
                AppLogger.info("DIRECT-LINK", getPageName() + " GPS location is off");
            }
        }
    }

    // 跟设备绑定业务流程相关函数
    private void connectDirectSpeaker() {

        AppLogger.info("DIRECT-LINK", getPageName() + " is direct speaker");

        WAApplication.appInstance.currentDevice = new DeviceItem();
        String targetSpeaker = WifiIPUtil.makeDHCPIP(getActivity());
        WAApplication.appInstance.currentDevice.IP = targetSpeaker;

        // The normalised SSID is stored because SpeakerOnlineWaitThread compares normalised
        // manager SSIDs with deviceApSsid using equals.
        String ssid = WAApplication.normalizeSsid(NetworkUtils2.getWifiInfo().getSSID());
        WAApplication.appInstance.currentDevice.ssidName = ssid;
        WAApplication.appInstance.currentDevice.Name = ssid;
        // These must be set before onPrevClicked() below, because the thread it starts compares
        // manager devices against linkSsidName.
        LinkDeviceAddActivity.deviceApSsid = ssid;

        onPrevClicked();

        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("devicelist_Connected_to") + " " + ssid);
        // The flag is cleared before the config check, so the request is consumed even when
        // firmware log upload is disabled.
        if (LinkDeviceAddActivity.needUploadFirmwareLog) {
            AppLogger.info("Device-Setting", getPageName() + "get firmware log start.");
            LinkDeviceAddActivity.needUploadFirmwareLog = false;
            if (AppConfig.uploadFirmwareLogEnabled) {
                uploadFirmwareLog();
            }
        }
    }

    /**
     * Both outcomes chain into uploadNetworkFailLog, so the network-fail log is sent whether the
     * firmware log upload succeeds or fails.
     */
    private void uploadFirmwareLog() {
        List<DeviceInfoParam> deviceInfoParams = LogPaths.getDeviceInfos();
        LogUploader.getInstance().upload(deviceInfoParams, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                uploadNetworkFailLog();
            }

            @Override
            public void onFailed(Exception e) {
                uploadNetworkFailLog();
            }
        });
    }

    /**
     * INVISIBLE keeps both panels' space reserved, so switching between them does not reflow the
     * page. The setup title is upper-cased; the GPS title is not.
     */
    private boolean updateGpsState() {
        boolean isGpsEnable = isGpsEnabled(getActivity());
        if (isGpsEnable) {
            gpsView.setVisibility(View.INVISIBLE);
            selectView.setVisibility(View.VISIBLE);
            setTitle(rootView, SkinResources.getString("adddevice_setup").toUpperCase());
        } else {
            gpsView.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.INVISIBLE);

            setTitle(rootView, SkinResources.getString("adddevice_Turn_on_GPS"));
        }
        return isGpsEnable;
    }

    /**
     * The loading dialog is given a 15000 ms limit; aplistCallback clears it on either outcome.
     */
    private void startAplistRequest() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("adddevice_Loading____"), 15000L);
        DeviceActions.getApList(WAApplication.appInstance.currentDevice, aplistCallback);
    }

    /**
     * The callback chooses the next step: the password step if the device sees the phone's
     * previous Wi-Fi, otherwise the AP-list step.
     */
    DeviceActions.ApListCallback aplistCallback = new DeviceActions.ApListCallback() {
        @Override
        public void onSuccess(String raw, List<ApInfo> apList) {
            int count = (apList == null) ? 0 : apList.size();
            AppLogger.info("DIRECT-LINK", getPageName()
                    + " requestDeviceAplist onSuccess aplist size = " + count);
            // A detached fragment has no activity to switch steps on, so the result is dropped
            // after logging.
            if (getActivity() == null) return;

            boolean isFindLastConnectWifi = false;
            // Also stores the matching AP in LinkDeviceAddActivity.selectedAp as a side effect.
            isFindLastConnectWifi = findLastConnectedAp(apList);

            WAApplication.appInstance.showLoading(getActivity(), false, null);

            //手机已连接可续用的WiFi，继续输入密码
            if (isFindLastConnectWifi) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_INPUT_WIFI_PASSWORD);
            } else {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ3_CHOOSE_APLIST);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (getActivity() == null) return;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            AppLogger.info("DIRECT-LINK", getPageName() + " requestDeviceAplist onFailed > 3 " + error.getLocalizedMessage());
        }
    };

    /**
     * Matches by substring, not equality: the normalised saved SSID must contain the normalised AP
     * SSID. Saved "HomeNet_5G" matches AP "HomeNet", for example. The first match wins and is
     * stored as selectedAp. An empty or null list returns false.
     */
    private boolean findLastConnectedAp(List<ApInfo> apList) {
        boolean isFindLastConnectWifi = false;

        //先找到可以连接的WiFi
        if (apList == null || apList.size() == 0) {
            isFindLastConnectWifi = false;
        } else {
            for (ApInfo apInfo : apList) {
                String apSsid = SsidUtils.decode(apInfo.ssid);
                // lastWifiInfo is set in onCreate only in the EZ3 flow, the only flow that
                // requests the AP list.
                String lastSsid = SsidUtils.decode(LinkDeviceAddActivity.lastWifiInfo.getSSID());

                if (WAApplication.normalizeSsid(lastSsid).contains(WAApplication.normalizeSsid(apSsid))) {
                    LinkDeviceAddActivity.selectedAp = apInfo;
                    isFindLastConnectWifi = true;
                    AppLogger.info("DIRECT-LINK", getPageName() + " getAplist has last connect WiFi: " + lastSsid);
                    break;
                }
            }
        }
        return isFindLastConnectWifi;
    }

    /**
     * Places the SSID text over the legend image at fixed fractions of the image's intrinsic size.
     * This waits for a global layout pass, since the view's width and height are zero before it.
     */
    private void layoutSsidHint() {
        ssidHintImage.setImageResource(R.drawable.deviceaddflow_setup_001_legend);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int viewHeight = ssidHintImage.getHeight();
                int viewWidth = ssidHintImage.getWidth();
                Drawable drawable = ssidHintImage.getDrawable();
                int imageH = drawable.getIntrinsicHeight();
                int imageW = drawable.getIntrinsicWidth();
                float desTopMarginRatio = 0.2439f;
                float topMarginBase = imageH * desTopMarginRatio;
                // When the view is taller than the image, half the spare height is added for the
                // centred image. With imageH 410 and viewHeight 500, the base is about 100 and the
                // result about 145. Integer division drops a half pixel.
                float topMargin = viewHeight > drawable.getIntrinsicHeight() ? topMarginBase + (viewHeight - imageH) / 2 : topMarginBase;

                float desRightMarginRatio = 0.1065f;
                float rightMarginBase = imageW * desRightMarginRatio;
                // Same rule horizontally: with imageW 600 and viewWidth 700 the margin is 63.9 +
                // 50 = 113.9, stored as 113.
                float rightMargin = viewWidth > drawable.getIntrinsicWidth() ? rightMarginBase + (viewWidth - imageW) / 2 : rightMarginBase;

                // With imageH 410 the overlay is (int) 199.998 = 199 px tall.
                int height = (int) (imageH * 0.4878f);
                TextView tv = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                params.width = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.width_100);
                params.height = height;
                params.topMargin = (int) topMargin;
                params.rightMargin = (int) rightMargin;
                tv.setLayoutParams(params);
                tv.setText(ssidPrefix + "_XXXX");
                // Removing the listener makes the positioning run once, instead of on every later
                // layout pass.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Also called from DirectLinkWaitThread, so the first-call suppression applies whichever path
     * calls first.
     */
    private void showConnectNewSpeakerHint() {
        //第一次进入不提示弹框
        if (isFirstResume) {
            isFirstResume = false;
            return;
        } else {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Please_connect_your_new_") + deviceTypeName);
        }
    }


    // 切换主题后, 更改控件色值需单独处理的内容
    private void applyThemeColors() {
        // Colours that the shared style does not cover are set here after a theme change.
        Drawable drawable = new ColorDrawable(ThemeColors.contentBgColor);
        setPageBackground(rootView, drawable);

        if (label1 != null) label1.setTextColor(ThemeColors.textColorPrimary);
        if (label2 != null) label2.setTextColor(ThemeColors.secondaryTextColor);
        if (label3 != null) label3.setTextColor(ThemeColors.secondaryTextColor);
        if (label4 != null) label4.setTextColor(ThemeColors.secondaryTextColor);

        if (gpsHintText != null) {
            gpsHintText.setTextColor(ThemeColors.textColorPrimary);
        }

        applyCommonStyle(rootView);

        if (wifiSettingButton != null) {
            wifiSettingButton.setTextColor(ThemeColors.buttonTextColor);
            // Each button loads its own btn_background before wrapping and tinting it with the
            // button gradient colours.
            drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
            drawable = SkinResources.tintDrawable(SkinResources.wrapDrawable(drawable),
                    SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            wifiSettingButton.setBackground(drawable);
        }

        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.buttonTextColor);
            drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
            drawable = SkinResources.tintDrawable(SkinResources.wrapDrawable(drawable),
                    SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            gpsButton.setBackground(drawable);
        }
    }

    private void applyFonts() {
        // With custom fonts disabled the views keep their layout fonts.
        if (!AppConfig.customFontEnabled) {
            return;
        }

        if (label1 != null) {
            FontApplier.getInstance().applyFont(label1, FontManager.getInstance().getTextTypeface());
        }

        if (label2 != null) {
            FontApplier.getInstance().applyFont(label2, FontManager.getInstance().getTextTypeface());
        }

        if (label3 != null) {
            FontApplier.getInstance().applyFont(label3, FontManager.getInstance().getTextTypeface());
        }

        if (label4 != null) {
            FontApplier.getInstance().applyFont(label4, FontManager.getInstance().getTextTypeface());
        }

        if (gpsHintText != null) {
            FontApplier.getInstance().applyFont(gpsHintText, FontManager.getInstance().getTextTypeface());
        }

        if (helpText != null) {
            FontApplier.getInstance().applyFont(helpText, FontManager.getInstance().getTextTypeface());
        }

        if (wifiSettingButton != null) {
            // Only wifiSettingButton gets the button font; the labels, GPS hint and help text get
            // the text typeface.
            FontApplier.getInstance().applyFont(wifiSettingButton, FontManager.getInstance().getButtonFont());
        }
    }

    /**
     * Polls the device manager every 2 s for a device whose normalised SSID equals
     * LinkDeviceAddActivity.deviceApSsid. The budget is cut before each check: 30000 → 28000 …
     * 2000 gives 14 checks, and the 15th sleep takes it to 0, which is the failure branch at about
     * 30 s.
     */
    class SpeakerOnlineWaitThread extends Thread {

        /**
         * Each started thread has its own budget and interval, so several threads can poll at
         * once.
         */
        int timeout = 30 * 1000;
        int interval = 2 * 1000;
        boolean bFinished = false;

        @Override
        public void run() {
            super.run();

            // The loading dialog stays up until a match is found or the budget runs out.
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("adddevice_Please_wait"));

            while (!bFinished) {
                try {
                    // An interrupt is only logged; the loop continues, so interrupting does not
                    // stop the thread.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                timeout -= interval;
                if (timeout > 0) {
                    AppLogger.info("DIRECT-LINK", getPageName() + "Current Connect ssidName= " + LinkDeviceAddActivity.deviceApSsid);
                    List<DeviceItem> allDevices = DeviceManager.getInstance().getDevices();
                    // Every round rescans the whole device list, logging each SSID it compares.
                    for (DeviceItem deviceItem : allDevices) {

                        AppLogger.info("DIRECT-LINK", getPageName() + "manager deviceItem ssidName= " + deviceItem.ssidName);
                        if (WAApplication.normalizeSsid(deviceItem.ssidName).equals(LinkDeviceAddActivity.deviceApSsid)) {
                            bFinished = true;
                            WAApplication.appInstance.currentDevice = deviceItem;

                            // If the fragment has detached, the thread ends without preparing a
                            // Looper.
                            if (getActivity() == null) return;
                            // Gives this worker thread a message queue for the step and request
                            // calls below. prepare runs at most once per thread, because the
                            // thread stops polling after Looper.loop returns.
                            Looper.prepare();
                            // Quits the Looper of any earlier matched thread, so only one thread
                            // stays parked in Looper.loop.
                            if (speakerWaitLooper != null) {
                                speakerWaitLooper.quit();
                            }
                            speakerWaitLooper = Looper.myLooper();
                            WAApplication.appInstance.showLoading(getActivity(), false, null);

                            if (AppConfig.directEz3Flow) {
                                startAplistRequest();
                            } else {
                                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                            }
                            // Blocks until onDestroy or a later matching thread quits this Looper.
                            Looper.loop();
                            break;
                        }
                    }
                } else {
                    // The budget has run out with no matching device: the thread clears the
                    // loading dialog, shows a failure toast and stops.
                    bFinished = true;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Fail"));
                    AppLogger.info("DIRECT-LINK", getPageName() + " speaker is not online");
                    break;
                }
            }
        }
    }

    /**
     * Waits for the phone to join the device network after a return to this page. With 15000 ms in
     * 2000 ms steps, checks run at budgets 13000 down to 1000, seven in all. The eighth sleep
     * drops the budget to -1000, the timeout branch, at about 16 s.
     */
    class DirectLinkWaitThread extends Thread {
        int timeout = 15 * 1000;
        int interval = 2 * 1000;
        boolean bFinished = false;

        @Override
        public void run() {
            super.run();

            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("adddevice_Please_wait"));

            while (!bFinished) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                timeout -= interval;
                if (timeout > 0) {
                    List<DeviceItem> allDevices = DeviceManager.getInstance().getDevices();
                    // More than one device in the manager ends the wait with the join-new-device
                    // hint, not a connection.
                    if (allDevices != null && allDevices.size() > 1) {
                        bFinished = true;
                        showConnectNewSpeakerHint();
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        break;
                    }

                    // Once on the access point, connectDirectSpeaker runs on this worker thread;
                    // through onPrevClicked it starts SpeakerOnlineWaitThread.
                    if (WiFiUtils.INSTANCE.isZentaliaAp()) {
                        bFinished = true;
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        connectDirectSpeaker();
                        break;
                    }
                } else {
                    bFinished = true;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    // The timeout ends with the same hint, which is swallowed if it is the first
                    // call.
                    showConnectNewSpeakerHint();
                    break;
                }
            }
        }
    }

    /**
     * Sends the main log file as a "direct_networkFail" feedback item, with the app name stripped
     * of spaces and the subject, email and description left empty.
     */
    private void uploadNetworkFailLog() {
        String appName = WAApplication.appInstance.getAppName().replaceAll(" ", "");
        LogInfoItem logFeedBackItemCacheItem = new LogInfoItem();
        logFeedBackItemCacheItem.feedback_type = "Direct NetworkFail";
        logFeedBackItemCacheItem.appName = appName;
        logFeedBackItemCacheItem.subject = "";
        logFeedBackItemCacheItem.email = "";
        logFeedBackItemCacheItem.desc = "";
        logFeedBackItemCacheItem.issueType = "direct_networkFail";
        logFeedBackItemCacheItem.filePath = LogPaths.logFilePath;
        // The final alias lets the failure callback save this same item to FailedLogStore for a
        // later retry.
        final LogInfoItem finalLogFeedBackItemCacheItem = logFeedBackItemCacheItem;
        LogUploader.getInstance().upload(logFeedBackItemCacheItem, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                if (response != null) {
                    AppLogger.debug("Feedback", getPageName() + "On background uploadLogs onSuccess: " + response.body);
                }
            }

            @Override
            public void onFailed(Exception e) {
                FailedLogStore.getInstance().save(finalLogFeedBackItemCacheItem);
                if (e != null) {
                    AppLogger.debug("Feedback", getPageName() + "On background uploadLogs onFailure: " + e.getMessage());
                }
            }
        });
    }
}
