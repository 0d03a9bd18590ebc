/*
 * Guides the user to join the speaker's temporary Wi-Fi network through the phone's system
 * settings, and blocks that step until location (GPS) is turned on. The phone's current SSID is
 * captured when the page is created. On each resume, the page first checks whether the phone is
 * already on the speaker's network; if not, and the user came back from settings on a different
 * network, it runs two timed polls and waits for that network. Once connected, it writes the SSID
 * into the application-wide current device and fetches the speaker's AP list. It puts that list
 * into the activity-scoped APViewModel and tells the host LinkDeviceAddActivity to show either the
 * password step or the AP chooser. State is shared with other steps through
 * LinkDeviceAddActivity's static fields and the ViewModel.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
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

import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ConvertUtils;
import com.metrics.data.tracker.ClickTracker;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.FailedLogStore;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.AnalyticsHelper;
import com.galsaza.utils.ResourceStrings;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSetup_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragWiFiConnectHelperH5;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.utils.SsidGenerator;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel;

import com.zalsabex.SkinResources;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;

import config.AppConfig;
import config.ThemeColors;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ClassName:FragDirectEZ4WiFiTips
 * Description:Direct EZ4: connect the App to the speaker's AP via Wi-Fi settings
 */

public class FragDirectEZ4WiFiTips extends FragDirectLinkBase {
    // UI elements
    private View rootView = null;
    // Settings button
    private Button wifiSettingsButton = null;
    // Connection problem help button
    Button connHelpButton = null;
    // GPS UI elements
    private View gpsLayout;
    private Button gpsButton = null;

    /**
     * Shown in place of gpsLayout once location is on; updateGpsState swaps the two with INVISIBLE
     * rather than GONE, so both keep their layout space.
     */
    private View selectLayout;
    private TextView gpsHintText = null;
    private Button cancelButton;
    private TextView helpText;
    /**
     * The four instruction lines are filled in initViews; the third one carries the styled
     * network-name span.
     */
    TextView instructionLabel1;
    TextView instructionLabel2;
    TextView instructionLabel3;
    TextView instructionLabel4;
    /**
     * Legend image; setupSsidHint places the tvt_ssid_hint text over it after layout.
     */
    ImageView ssidHintImage;

    /**
     * Taken from the activity's ViewModelProvider in onCreate, so it is shared with everything
     * scoped to the same activity; loadApList publishes the fetched AP list into it before
     * switching steps.
     */
    private APViewModel apViewModel;

    // Flags
    boolean paused = false;
    // Phone connected ssid
    String phoneSsid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the click interval from AnalyticsHelper to the click tracker each time the page
        // is created.
        ClickTracker.instance.reportClickInterval(AnalyticsHelper.Companion.getClickInterval());
        // Save connected phone ssid
        phoneSsid = WiFiUtils.getCurrentSsid();
        // The SSID is captured here, before the user switches networks. onResume compares against
        // it to detect a change, and hasLastConnectWiFi looks for it in the speaker's AP list.
        SsidGenerator.setPhoneSsid(phoneSsid);

        // getActivity() must be non-null at this point, because the ViewModel is scoped to the
        // host activity.
        apViewModel = new ViewModelProvider(getActivity()).get(APViewModel.class);

        AppLogger.debug("DirectConnect", "FragDirectEZ4WiFiTips:onCreate:SSID=" + phoneSsid + ":phone connected");
    }

    @Override
    protected boolean interceptBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached for the life of the fragment instance, so views, listeners and skin
        // are set up only once even when the view is recreated. Inflating with a null parent means
        // the root's layout_ attributes are not applied.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez4_wifi_tips, null);
            initViews();
            initListeners();

            setupStepListeners(rootView);
            initSkin();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flag so that a later first resume does not start polling on its own.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set when the page leaves the foreground, for example to open the system Wi-Fi settings;
        // onResume starts its polling only when this is set.
        paused = true;
    }

    /**
     * Records the connected network on the device object returned by WiFiUtils.getConnectedDevice,
     * stored as WAApplication's currentDevice. It then starts the AP list fetch, shows a toast,
     * and may start the log uploads.
     */
    public void onWifiConnected() {
        // Retrieve AP information
        WAApplication.appInstance.currentDevice = WiFiUtils.INSTANCE.getConnectedDevice();

        // The same SSID is used for the device's ssidName and Name and for the static deviceApSsid
        // that other steps read.
        String connectedAP = WiFiUtils.getCurrentSsid();
        DeviceItem linkDevice = WAApplication.appInstance.currentDevice;
        // 设置ssid name
        linkDevice.ssidName = connectedAP;
        // 设置apName
        linkDevice.Name = connectedAP;
        // 公共变量，连接设备的SSID
        LinkDeviceAddActivity.deviceApSsid = connectedAP;

        // Calls the override below, which fetches the AP list and then moves the activity to the
        // next step.
        onDeviceApConnected();

        // The toast text is the localized "connected to" string, a space, and the SSID.
        String content = SkinResources.getString("devicelist_Connected_to")+" " + connectedAP;
        WAApplication.appInstance.showToast(getActivity(), true, content);

        // 上传设备连接logfile到服务器
        if (LinkDeviceAddActivity.needUploadFirmwareLog) {
            AppLogger.info("Device-Setting", getPageName() + "get firmware log start.");
            // The flag is cleared before the config check, so one set flag leads to at most one
            // upload attempt, and it is consumed even when uploading is disabled.
            LinkDeviceAddActivity.needUploadFirmwareLog = false;

            if (AppConfig.uploadFirmwareLogEnabled) {
                uploadFirmwareLog();
            }
        }
    }

    private boolean isWifiConnected() {
        // Serves as the single "on the speaker's network" test for onResume, the 20-second poll
        // and the settings button.
        return WiFiUtils.INSTANCE.isZentaliaAp();
    }

    private boolean updateGpsState() {
        // isGpsEnabled comes from the base class; the return value tells onResume whether to go
        // on.
        boolean enabled = isGpsEnabled(getActivity());
        if (enabled) {
            gpsLayout.setVisibility(View.INVISIBLE);
            selectLayout.setVisibility(View.VISIBLE);

            // show setup hint
            String setupContent = ResourceStrings.getString("adddevice_setup");
            // Restores the normal setup title, which the GPS branch below replaces.
            setTitle(rootView, setupContent);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.INVISIBLE);

            // show GPS hint
            setTitle(rootView, ResourceStrings.getString("adddevice_Turn_on_GPS"));
        }

        return enabled;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This check comes before the GPS check, so a phone already on the speaker's network moves
        // on even when location is off.
        if (isWifiConnected()) {
            onWifiConnected();
            return;
        }

        // With location off the GPS panel stays up and nothing is polled; the user returns through
        // the GPS settings button and lands here again.
        boolean enabled = updateGpsState();
        if (!enabled) {
            AppLogger.debug("DirectConnect", "FragDirectEZ4WiFiTips:onResume:gpsEnabled=" + enabled + ":gps not enabled");
            return;
        }

        // After returning from the settings page, poll the Wi-Fi status
        if (!paused) {
            // The first resume after creation has not been paused, so no polling starts when the
            // page first appears.
            return;
        }

        final String ssid = WiFiUtils.getCurrentSsid();
        // An unchanged SSID means the user came back without switching networks, so there is
        // nothing to wait for.
        if (TextUtils.equals(phoneSsid, ssid)) {
            return;
        }

        // The loading dialog stays up until one of the two polls below hides it.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("adddevice_Please_wait"));
        // Gateway poll: intervalRange(0, 8, 1, 1, SECONDS) emits 0 to 7, the first tick after 1 s
        // and then every second, so there are up to 8 checks in about 8 s. The first reachable
        // tick clears wifiWaitDisposables, which cancels this poll without completing it. Only if
        // all 8 ticks pass with no reachable gateway does doOnComplete run; it then cancels the
        // speaker poll as well and hides the loading dialog.
        wifiWaitDisposables.add(Flowable.intervalRange(0, 8, 1, 1, TimeUnit.SECONDS, Schedulers.io())
                .doOnComplete(() -> {
                    gpsWaitDisposables.clear();
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                })
                .filter(it -> WiFiUtils.INSTANCE.isGatewayReachable())
                .as(com.rxjava.rxlife.RxLife.asOnMain(this))
                .subscribe(it -> wifiWaitDisposables.clear()));

        // Speaker poll: up to 20 checks, one per second. The first tick on which isWifiConnected
        // passes cancels this poll, hides loading and continues through onWifiConnected. If no
        // tick passes, completion only hides loading and the page stays as it is.
        gpsWaitDisposables.add(Flowable.intervalRange(0, 20, 1, 1,
                TimeUnit.SECONDS, Schedulers.io())
                .doOnComplete(() -> WAApplication.appInstance.showLoading(getActivity(), false, null))
                .filter(it -> isWifiConnected())
                .as(com.rxjava.rxlife.RxLife.asOnMain(this))
                .subscribe(it -> {
                    gpsWaitDisposables.clear();
                    // WiFI切换到SPEAKER
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    onWifiConnected();
                }));
    }

    /**
     * Each container holds one poll. clear() disposes what it holds but leaves the container
     * usable, so the next onResume can add to it again.
     */
    CompositeDisposable wifiWaitDisposables = new CompositeDisposable();
    CompositeDisposable gpsWaitDisposables = new CompositeDisposable();

    @Override
    public void onDeviceApConnected() {
        super.onDeviceApConnected();
        // The base handling runs first, then the AP list is fetched; this is reached from
        // onWifiConnected.
        loadApList();
    }

    /**
     * Returns false for a null or empty list. The first entry whose decoded SSID equals phoneSsid
     * wins and is stored in LinkDeviceAddActivity.selectedAp as a side effect.
     */
    private boolean hasLastConnectWiFi(List<ApInfo> list) {
        if (list != null && list.size() != 0) {
            for (ApInfo ap : list) {
                // ap.ssid carries the SSID as a hex string; its bytes are decoded with the
                // platform default charset before the comparison.
                String ssid = new String(ConvertUtils.hexString2Bytes(ap.ssid));
                if (TextUtils.equals(ssid, phoneSsid)) {
                    // Find phone connected ssid, so save it
                    LinkDeviceAddActivity.selectedAp = ap;

                    AppLogger.debug("DirectConnect",
                            "FragDirectEZ4WiFiTips:hasLastConnectWiFi:phoneSSID=" + phoneSsid + ": exist in AP List");
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * 点击'<'返回
     */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // The activity check guards every cast and finish() call below.
        if (getActivity() == null) {
            return;
        }
        // With returnToSearchOnBack set: coming from device search goes back to the search step;
        // otherwise the activity closes when DeviceManager reports a connection, and shows the
        // search step when it does not.
        if (AppConfig.returnToSearchOnBack) {
            if (LinkDeviceAddActivity.isFromDeviceSearch) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            } else {
                // 已连接设备，关闭页面
                if (DeviceManager.getInstance().isConnected()) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // 以前未连接上的设备，返回搜索页面
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
                }
            }

        } else {
            // Otherwise, speaker-select mode just pops this fragment. Else the direct device list
            // step is shown when enabled; when it is not, the activity finishes unless the flow
            // came from device search, in which case nothing more happens.
            if (LinkDeviceAddActivity.isSpeakerSelectMode) {
                getActivity().getSupportFragmentManager().popBackStack();
                return;
            }
            if (AppConfig.directDeviceListEnabled) {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
                }
            } else {
                if (!LinkDeviceAddActivity.isFromDeviceSearch && getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    public void initListeners() {
        // connHelpButton, gpsButton, cancelButton and helpText are null-checked, but
        // wifiSettingsButton is not, so the layout must contain btn_dev_wifi_setting.
        if (connHelpButton != null) {
            connHelpButton.setOnClickListener(v -> {
                FragWiFiConnectHelperH5 frag = new FragWiFiConnectHelperH5();
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, true);
            });
        }

        wifiSettingsButton.setOnClickListener(v -> {
            // If the phone is already on the speaker's network, the button moves on at once
            // instead of opening settings.
            if (isWifiConnected()) {
                onWifiConnected();
                return;
            }

            // Leaving for settings runs onPause, which sets paused; the return trip then starts
            // the polls in onResume.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        });

        if (gpsButton != null) {
            gpsButton.setOnClickListener(v -> {
                // Opens the location settings; on return, onResume rechecks GPS through
                // updateGpsState.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> {
                // In speaker-select mode cancel acts like back and pops this fragment; otherwise
                // the base cancelSetup runs.
                if (LinkDeviceAddActivity.isSpeakerSelectMode) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    cancelSetup();
                }
            });
        }

        if (helpText == null) {
            return;
        }
        helpText.setOnClickListener(v -> {
            FragDirectSetup_Android_O frag = new FragDirectSetup_Android_O();
            FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, true);
        });
    }

    private void loadApList() {
        // The loading dialog is given a 15000 ms argument; both callbacks hide it themselves.
        WAApplication.appInstance.showLoading(getActivity(), true, null, 15000L);
        DeviceActions.getApList(WAApplication.appInstance.currentDevice, new DeviceActions.ApListCallback() {
            @Override
            public void onSuccess(String replayCommand, final List<ApInfo> list) {
                AppLogger.debug("DirectConnect", "FragDirectEZ4WiFiTips:onSuccess:wlanGetApListEx=" + list);
                // The reply may arrive after the fragment has detached, so a null activity ends
                // the callback before any UI work.
                if (getActivity() == null) {
                    return;
                }

                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // Init APViewModel
                apViewModel.getSecurityListLiveData().setValue((ArrayList<ApInfo>) list);

                // If the phone's original network is in the list, selectedAp is now set and the
                // password step follows; otherwise the user picks from the AP list.
                if (hasLastConnectWiFi(list)) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_INPUT_WIFI_PASSWORD);
                } else {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CHOOSE_APLIST);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the loading dialog is hidden and the error is logged; the page stays
                // as it is and no step change happens.
                if (getActivity() == null) {
                    return;
                }

                // When failed, finish WAApplication loading dialog
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.error("DirectConnect", "FragDirectEZ4WiFiTips:onFailed:wlanGetApListEx Failed: " + error);
            }
        });
    }

    public void initViews() {
        // UI elments initialization
        instructionLabel1 = (TextView) rootView.findViewById(R.id.tv_label1);
        instructionLabel2 = (TextView) rootView.findViewById(R.id.tv_label2);
        instructionLabel3 = (TextView) rootView.findViewById(R.id.tv_label3);
        instructionLabel4 = (TextView) rootView.findViewById(R.id.tv_label4);

        ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);

        // GPS UI elements initialization
        selectLayout = rootView.findViewById(R.id.ll_select);
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint);

        // connection problem help button initialization
        connHelpButton = (Button) rootView.findViewById(R.id.btn_conn_help_h5);
        if (connHelpButton != null) {
            connHelpButton.setVisibility(View.VISIBLE);
            Drawable img = SkinResources.getDrawable("deviceaddflow_directlyconnecttips_help_02");
            if (img != null) {
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                connHelpButton.setCompoundDrawables(null, null, img, null);
            }
        }

        // In normal mode the word Zentalia in the help text is replaced with the base class's
        // ssidPrefix; in speaker-select mode the help text is hidden.
        String noPrefix = SkinResources.getString("adddevice_Could_not_find_Zentalia_XXXX_");
        if (LinkDeviceAddActivity.isSpeakerSelectMode) {
            helpText.setVisibility(View.INVISIBLE);
        } else {
            helpText.setVisibility(View.VISIBLE);
            noPrefix = noPrefix.replaceAll("Zentalia", ssidPrefix);
            helpText.setText(noPrefix);
        }

        helpText.setTextColor(ThemeColors.textColorSelected);

        String txtSetting = SkinResources.getString("adddevice_Settings");
        wifiSettingsButton.setText(txtSetting);

        if (cancelButton != null) {
            String txt = SkinResources.getString("adddevice_Cancel_setup");
            cancelButton.setText(txt);
        }

        if (gpsButton != null) {
            gpsButton.setText(txtSetting);
        }

        if (gpsHintText != null) {
            String gpsContent = SkinResources.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_");
            gpsHintText.setText(gpsContent);
        }

        // Instruction texts
        String text = SkinResources.getString("adddevice_Now_connect_this_mobile_device_to_a_temporary_wireless_network_created_by_the_speaker");
        instructionLabel1.setText(text);

        String subtext = "1. " + SkinResources.getString("adddevice_1__Open_your_phone_settings_and_tap_on_Wi_Fi");
        instructionLabel2.setText(subtext);

        // The name shown in step 2 defaults to ssidPrefix. In speaker-select mode it is the
        // selected item's strContext, or the Device_name_header string when there is no item or
        // its text is empty.
        String name = ssidPrefix;
        text = "2. " + SkinResources.getString("adddevice_2__Tap_on_______XXX____in_the_list_of_networks");
        if (LinkDeviceAddActivity.isSpeakerSelectMode) {
            SpeakerSelectModeItem item = LinkDeviceAddActivity.selectedSpeakerItem;
            if (item == null || StringUtils.isEmpty(LinkDeviceAddActivity.selectedSpeakerItem.strContext)) {
                name = SkinResources.getString("Device_name_header");
            } else {
                name = LinkDeviceAddActivity.selectedSpeakerItem.strContext;
            }

        }
        final String tempName = name;
        // String.format puts the name into the localized template, and start is the first place
        // the name appears in the result.
        text = String.format(text, name);
        int start = text.indexOf(tempName);
        SpannableString styledText = new SpannableString(text);
        // start > 0 skips the span when the name is not found (-1); a match at index 0 cannot
        // occur because the text begins with "2. ".
        if (start > 0) {
            // 设置可点击文本
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorSelected);
                    ds.setUnderlineText(false);// 去掉下划线
                }

                @Override
                public void onClick(View view) {
                }
            };
            // The span covers the name plus the five characters after it; for example start 12 and
            // a name of length 8 give the range 12 to 25. The template must therefore leave at
            // least five characters after the name.
            styledText.setSpan(clickableSpan, start, start + tempName.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        instructionLabel3.setText(styledText);
        instructionLabel3.setHighlightColor(Color.TRANSPARENT);// 设置点击后的颜色为透明
        // ClickableSpan gets no touch handling without LinkMovementMethod, and the transparent
        // highlight hides the tap flash.
        instructionLabel3.setMovementMethod(LinkMovementMethod.getInstance());
        subtext = "3. " + SkinResources.getString("adddevice_3__Return_to_this_App");
        instructionLabel4.setText(subtext);

        setupSsidHint();
        String setupContent = ResourceStrings.getString("adddevice_setup");
        setTitle(rootView, setupContent);
        // This page hides the back arrow and shows the cancel control in the shared title bar.
        setPrevVisible(rootView, false);
        setCancelVisible(rootView, true);
    }

    // Places the SSID hint text over the legend image
    private void setupSsidHint() {
        ssidHintImage.setImageResource(R.drawable.deviceaddflow_setup_001_legend);
        // View sizes are only known after layout, so a global layout listener does the placement
        // and removes itself at the end, which makes it run once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int fitImgHeight = ssidHintImage.getHeight();
                int fitImgWidth = ssidHintImage.getWidth();
                Drawable image = ssidHintImage.getDrawable();
                int actImgHeight = image.getIntrinsicHeight();
                int actImgWidth = image.getIntrinsicWidth();
                // The text box comes from fractions of the drawable's intrinsic size: top at
                // 0.2439 of its height, right margin at 0.1065 of its width, height at 0.4878 of
                // its height. When the view is larger, half the extra space, using integer
                // division, is added to top and right; a smaller view gets no adjustment. Example:
                // intrinsic height 410 in a 500 px view gives top 99.999 + 45 ≈ 145 and height
                // (int) 199.998 = 199.
                float textTop = 0.2439F * actImgHeight;
                if (fitImgHeight > actImgHeight) {
                    textTop = textTop + (fitImgHeight - actImgHeight) / 2;
                }
                float textRight = 0.1065F * actImgWidth;
                if (fitImgWidth > actImgWidth) {
                    textRight = textRight + (fitImgWidth - actImgWidth) / 2;
                }
                float textHeight = 0.4878F * actImgHeight;
                TextView view = (TextView) rootView.findViewById(R.id.tvt_ssid_hint);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

                // The width is fixed from the width_100 dimension instead of coming from the
                // image.
                lp.width = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.width_100);
                lp.height = (int) textHeight;
                lp.topMargin = (int) textTop;
                lp.rightMargin = (int) textRight;
                view.setLayoutParams(lp);

                // The hint shows ssidPrefix followed by "_XXXX".
                String ssid = ssidPrefix + "_XXXX";
                view.setText(ssid);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void initSkin() {
        // Fonts are applied first, then colors; both only touch views that initViews found.
        applyFonts();
        applySkinColors();
    }

    private void applySkinColors() {
        // Colors come from ThemeColors: primary for the heading and GPS hint, secondary for the
        // three numbered steps.
        setPageBackground(rootView, new ColorDrawable(ThemeColors.contentBgColor));

        if (instructionLabel1 != null) {
            instructionLabel1.setTextColor(ThemeColors.textColorPrimary);
        }

        if (instructionLabel2 != null) {
            instructionLabel2.setTextColor(ThemeColors.secondaryTextColor);
        }

        if (instructionLabel3 != null) {
            instructionLabel3.setTextColor(ThemeColors.secondaryTextColor);
        }

        if (instructionLabel4 != null) {
            instructionLabel4.setTextColor(ThemeColors.secondaryTextColor);
        }

        if (gpsHintText != null) {
            gpsHintText.setTextColor(ThemeColors.textColorPrimary);
        }

        applyCommonStyle(rootView);

        if (wifiSettingsButton != null) {
            wifiSettingsButton.setTextColor(ThemeColors.buttonTextColor);
            // Both action buttons get the same btn_background drawable, wrapped and tinted with a
            // color state list built from the two gradient theme colors.
            Drawable bgButton = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
            Drawable tempImg = SkinResources.wrapDrawable(bgButton);
            Drawable bgIconBtn = SkinResources.tintDrawable(tempImg,
                    SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            wifiSettingsButton.setBackground(bgIconBtn);
        }

        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable bgButton = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
            Drawable tempImg = SkinResources.wrapDrawable(bgButton);
            Drawable bgIconBtn = SkinResources.tintDrawable(tempImg,
                    SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            gpsButton.setBackground(bgIconBtn);
        }
    }

    private void applyFonts() {
        // Fonts change only when customFontEnabled is set. Of the buttons, only wifiSettingsButton
        // gets the button font; gpsButton and cancelButton keep theirs.
        if (AppConfig.customFontEnabled) {
            if (instructionLabel1 != null) {
                FontApplier.getInstance().applyFont(instructionLabel1, FontManager.getInstance().getTextTypeface());
            }

            if (instructionLabel2 != null) {
                FontApplier.getInstance().applyFont(instructionLabel2, FontManager.getInstance().getTextTypeface());
            }

            if (instructionLabel3 != null) {
                FontApplier.getInstance().applyFont(instructionLabel3, FontManager.getInstance().getTextTypeface());
            }

            if (instructionLabel4 != null) {
                FontApplier.getInstance().applyFont(instructionLabel4, FontManager.getInstance().getTextTypeface());
            }

            if (gpsHintText != null) {
                FontApplier.getInstance().applyFont(gpsHintText, FontManager.getInstance().getTextTypeface());
            }

            if (helpText != null) {
                FontApplier.getInstance().applyFont(helpText, FontManager.getInstance().getTextTypeface());
            }

            if (wifiSettingsButton != null) {
                FontApplier.getInstance().applyFont(wifiSettingsButton, FontManager.getInstance().getButtonFont());
            }
        }
    }

    // 上传联网失败的log。当上传失败的时候，保存log
    private void uploadNetworkFailLog() {
        // Spaces are stripped from the app name before it goes into the log record.
        final String appName = WAApplication.appInstance.getAppName().replaceAll(" ", "");
        final LogInfoItem logInfo = new LogInfoItem();
        logInfo.feedback_type = "Direct NetworkFail";
        logInfo.appName = appName;
        logInfo.subject = "";
        logInfo.email = "";
        logInfo.desc = "";
        logInfo.issueType = "direct_networkFail";
        logInfo.filePath = LogPaths.logFilePath;
        // A failed upload keeps the record in FailedLogStore; a success only logs the response
        // body when a result is present.
        LogUploader.getInstance().upload(logInfo, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(ResponseData result) {
                if (result != null) {
                    AppLogger.debug("Feedback", getPageName() + "On background uploadLogs onSuccess: " + result.body);
                }
            }

            @Override
            public void onFailed(Exception exception) {
                FailedLogStore.getInstance().save(logInfo);
                if (exception != null) {
                    AppLogger.debug("Feedback", getPageName() + "On background uploadLogs onFailure: " + exception.getMessage());
                }
            }
        });
    }

    /**
     * 上传设备信息，完成后上传联网失败的log
     */
    private void uploadFirmwareLog() {
        // Both callbacks chain to uploadNetworkFailLog, so the failure log is sent whether or not
        // the device info upload succeeds; device info that fails to upload is not stored.
        List<DeviceInfoParam> list = LogPaths.getDeviceInfos();
        LogUploader.getInstance().upload(list, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(ResponseData result) {
                uploadNetworkFailLog();
            }

            @Override
            public void onFailed(Exception e) {
                uploadNetworkFailLog();
            }
        });
    }
}
