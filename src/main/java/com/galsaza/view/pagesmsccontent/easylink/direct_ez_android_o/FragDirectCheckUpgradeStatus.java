/*
 * Runs the firmware-check step of device setup: five seconds after the view is built it polls the
 * device's properties, retrying every five seconds up to a small limit. Each later step arrives as
 * a numbered handler message. A found update shows a notice and then opens the upgrade screen.
 * Otherwise the step leaves setup when the device has no internet, or goes on to renaming, a
 * voice-service login, a network switch or closing the activity. The same handler queues the login
 * callback's runnables, and onDestroyView clears it and bumps a session counter so late results
 * are ignored.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.voice.alexa.login.AlexaLoginManager;
import com.voice.tvs.TvsManager;
import com.zalsabex.SkinResources;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.DeviceActions.DevicePropertyCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.firmware.FirmwareVersions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEBase;

import config.AppConfig;
import config.ThemeColors;

public class FragDirectCheckUpgradeStatus extends FragBLEBase {
    private TextView labelText;
    private View rootView;
    /**
     * Device under setup, taken from the hosting activity in initViews; polling, the
     * end-of-retries internet check and routing all read it.
     */
    DeviceItem deviceItem = null;

    private TextView toastInfo;

    /**
     * Value of update_check_count recorded when the view is built; it is only compared with later
     * values in a log line.
     */
    private int lastCheckCount = -1;
    // 1: update found, 2/5: no update, 3: open upgrade page, 4: continue setup, 6: device offline, 7: leave setup
    Handler handler = new Handler() {
        // Each step arrives here as a message code. Steps 1, 5 and 6 fade in a notice over five
        // seconds and send the next code only from the animation's end callback, so the next step
        // waits for the notice.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Message 1 can arrive after the fragment is detached; without an activity nothing
                // is shown and the upgrade screen is not opened.
                if (getActivity() == null) {
                    return;
                }
                // When the layout has no notice view, messages 1, 5 and 6 show nothing and send no
                // further message.
                if (toastInfo != null) {

                    toastInfo.setVisibility(View.VISIBLE);
                    toastInfo.setText(SkinResources.getString("adddevice_This_update_contains_important_feature_upgrades__It_may_take_up_to_3_minutes_to_complete___"));
                    // The 5000 ms duration is what keeps the notice on screen before the end
                    // listener hides it and sends message 3.
                    toastInfo.animate().alpha(1.0f).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            AppLogger.log("BLE-SETUP", "go upgrade");
                            toastInfo.setVisibility(View.GONE);
                            handler.sendEmptyMessage(3);
                        }
                    });
                }
                return;
            }
            // Message 2 only forwards to message 4, so the no-update result and onResume's status
            // 0 both end in routeAfterCheck.
            if (msg.what == 2) {
                handler.sendEmptyMessage(4);
                return;
            }
            if (msg.what == 5) {
                if (toastInfo != null) {
                    toastInfo.setVisibility(View.VISIBLE);
                    toastInfo.setText(SkinResources.getString("devicelist_Current_version_is_up_to_date"));
                    toastInfo.animate().alpha(1.0f).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            AppLogger.log("BLE-SETUP", "current version is up to date");
                            toastInfo.setVisibility(View.GONE);
                            handler.sendEmptyMessage(4);
                        }
                    });
                }
                return;
            }
            // Device offline: after the notice the flow goes to message 7 and leaves setup instead
            // of routing.
            if (msg.what == 6) {
                if (toastInfo != null) {

                    toastInfo.setVisibility(View.VISIBLE);
                    toastInfo.setText(SkinResources.getString("devicelist_Device_aren_t_online"));
                    toastInfo.animate().alpha(1.0f).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            AppLogger.log("BLE-SETUP", "device are not online");
                            toastInfo.setVisibility(View.GONE);
                            handler.sendEmptyMessage(7);
                        }
                    });
                }
                return;
            }
            if (msg.what == 3) {
                // Started without a request code, so its result does not reach onActivityResult;
                // when this fragment resumes afterwards, onResume picks the next step from
                // LinkDeviceAddActivity.updateStatus.
                Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                getActivity().startActivity(intent);
            } else if (msg.what == 4) {
                routeAfterCheck();
            } else if (msg.what == 7) {
                if (getActivity() == null) return;
                // Message 7 leaves setup: the activity closes when the device manager already
                // lists devices, otherwise the host returns to the device search step.
                if(DeviceManager.getInstance().hasDevices())
                    getActivity().finish();
                else
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        }
    };

    /**
     * Number of property requests before polling ends; scheduleDeviceCheck raises it to 6 for one
     * firmware version, and nothing lowers it again.
     */
    int maxCheckCount = 4;
    /**
     * Requests completed in the current polling run; reset when the run starts.
     */
    int checkCount = 0;
    /**
     * Incremented in onDestroyView. Each request captures the value and drops its reply if it has
     * changed, so replies that arrive after the view is gone send no messages.
     */
    private int pollSession = 0;


    private void scheduleDeviceCheck() {
        // The first request waits 5000 ms; because the wait is posted to the handler,
        // onDestroyView cancels it if the view goes away first.
        handler.postDelayed(() -> {
            checkCount = 0;
            if (getActivity() == null) return;
            DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();

            if (null != device) {
                // The parsed version is compared as a string, so only that exact version gets the
                // longer limit.
                if (FirmwareVersions.parseVersion(device.devStatus.firmware).equals("3.6.6923")) {
                    maxCheckCount = 6;
                }
            }

            requestDeviceProperty();
        }, 5000);
    }

    /**
     * The decision reads deviceItem.devStatus.hasNewVersion(); the returned property is used only
     * for the log line.
     */
    private void requestDeviceProperty() {
        AppLogger.log("BLE-SETUP", "requestDeviceProperty DeviceItem Info: " + deviceItem.toString());
        if (deviceItem == null) {
            handler.sendEmptyMessage(2);
        } else {
            final int session = pollSession;
            DeviceActions.getDeviceProperty(deviceItem, new DevicePropertyCallback() {
                @Override
                public void onSuccess(String ssid, DeviceProperty property) {
                    if (session != pollSession) return;
                    AppLogger.log("BLE-SETUP", "last check count:" + lastCheckCount + ", curr check count:" + property.update_check_count);
                    if (deviceItem.devStatus.hasNewVersion()) {
                        handler.sendEmptyMessage(1);
                    } else {
                        retryOrFinish();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    if (session != pollSession) return;
                    // A failure without an exception still counts as an attempt.
                    if (e != null) {
                        AppLogger.log("BLE-SETUP", "BLE connect success & get status failed: " + e.getMessage());
                    }
                    retryOrFinish();
                }
            });
        }
    }

    /**
     * Counts the attempt, then either schedules the next request 5000 ms later or ends polling.
     * With maxCheckCount 4, failed results raise checkCount to 1, 2 and 3, each followed by a
     * retry, and the fourth result makes it 4, so four requests are made in all. The end branch
     * sends 2 when getInternet() is 1 and 6 for any other value.
     */
    private void retryOrFinish() {

        if (++checkCount >= maxCheckCount) {
            if (deviceItem.devStatus.getInternet() == 1)
                handler.sendEmptyMessage(2);
            else
                handler.sendEmptyMessage(6);
        } else
            handler.postDelayed(() -> requestDeviceProperty(), 5000);
    }


    /**
     * Final routing when no upgrade is started. A missing device closes the activity. A blank
     * name, or one still equal to the SSID name, opens the rename screen for result with request
     * code 1. Otherwise the application's current device, not deviceItem, decides whether the
     * login runs or the activity closes.
     */
    private void routeAfterCheck() {
        if (deviceItem == null) {
            if (getActivity() != null)
                getActivity().finish();
            return;
        }
        if ((deviceItem.Name.trim().length() == 0) || deviceItem.Name.equals(deviceItem.ssidName)) {
            AppLogger.log("BLE-SETUP", "come to rename");
            // The device goes to the rename screen through this static field, wrapped with the
            // "upnp" tag, not through the intent extras.
            AliasSettingActivity.pendingItem = new DeviceWFUPItem("upnp", deviceItem);

            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);

        } else {
            AppLogger.log("BLE-SETUP", "choose resource");

            DeviceItem resource = WAApplication.appInstance.currentDevice;
            // With no current device the method returns without finishing or sending a message, so
            // the step stays on screen.
            if (resource == null) {
                return;
            }

            AppLogger.log("BLE-SETUP",
                    "deviceItem.Name: " + resource.Name
                            + ", IP: " + resource.IP
                            + ", alexa_ver: " + resource.devStatus.alexa_ver);

            if (WAApplication.appInstance.currentDevice.devStatus.isSupportAmazonAlexa()) {
                startAlexaLogin(resource);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private void applyTextColor() {
        if (labelText != null) {
            labelText.setTextColor(ThemeColors.textColorPrimary);
        }
        applyCommonStyle(rootView);
    }

    private void applyLabelFont() {
        if (AppConfig.customFontEnabled) {
            FontApplier.getInstance().applyFont(labelText, FontManager.getInstance().getTextTypeface());
        }
    }

    /**
     * The custom typeface is applied only when AppConfig enables it; text colour and the base
     * class's shared style are always applied.
     */
    public void applyStyle() {
        applyLabelFont();
        applyTextColor();
    }

    /**
     * Requires an inflated rootView, a LinkDeviceAddActivity host and a device with status, since
     * deviceItem.devStatus is read directly; polling starts only after lastCheckCount is recorded.
     */
    public void initViews() {
        labelText = (TextView) rootView.findViewById(R.id.tv_label0);
        toastInfo = (TextView) rootView.findViewById(R.id.toast_info);

        deviceItem = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
        if (labelText != null)
            labelText.setText(SkinResources.getString("adddevice_Checking_the_firmware_version___"));

        if (toastInfo != null)
            toastInfo.setVisibility(View.GONE);
        lastCheckCount = deviceItem.devStatus.update_check_count;
        scheduleDeviceCheck();
    }

    public void initListeners() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the rename screen opened in routeAfterCheck, and result code 2 means
        // it completed. Its extras pick the next screen, checked in the order Alexa, tvs, DUEROS.
        // Any other request or result falls through to the network switch or to closing the
        // activity.
        if (requestCode == 1 && resultCode == 2) { // AliasSettingActivity completed

            DeviceItem resource = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
            if (resource == null) return;
            if (data.hasExtra("Alexa")) {
                boolean loggedIn = data.getBooleanExtra("Alexa", false);
                // With Alexa enabled, a logged-out result shows the splash when a profile is
                // attached. With it disabled, only the boolean decides the ready screen.
                if (AppConfig.alexaEnabled) {
                    if (loggedIn) {
                        showAlexaReadyInfo(resource, true);
                    } else if (data.hasExtra("AlexaSplash")) {
                        AlexaProfileInfo profileInfo = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
                        showAlexaSplash(resource, profileInfo);
                    } else {
                        showAlexaReadyInfo(resource, false);
                    }
                } else {
                    showAlexaReadyInfo(resource, loggedIn);
                }

            } else if (data.hasExtra("tvs")) {
                TvsManager tvsManager = TvsManager.getInstance();
                tvsManager.startSetup(getActivity(), resource);
            } else if (data.hasExtra("DUEROS")) {
                boolean loggedIn = data.getBooleanExtra("DUEROS", false);
                showDuerosReadyInfo(resource, loggedIn);
            } else {
                // The network-switch step is shown only when the feature is on and a network is
                // available; otherwise setup ends by finishing the activity.
                if (AppConfig.switchNetworkEnabled) {
                    if (NetworkUtils2.isNetworkAvailable()) {
                        FragDirectSwitchNetwork_Android_O fragSwitchNetwork = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity) getActivity()).showFragment(fragSwitchNetwork, false);
                    } else {
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }

            }
        } else {
            if (AppConfig.switchNetworkEnabled) {
                if (NetworkUtils2.isNetworkAvailable()) {
                    FragDirectSwitchNetwork_Android_O fragSwitchNetwork = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) getActivity()).showFragment(fragSwitchNetwork, false);
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Shows the loading indicator, which every AlexaLoginCallback method hides again before
     * posting its next screen.
     */
    private void startAlexaLogin(DeviceItem resource) {
        WAApplication.appInstance.showLoading(getActivity(), true, null);
        AlexaLoginManager.requestProfile(resource, new AlexaLoginCallback(this, resource));
    }

    /**
     * Both Alexa screens get a DataInfo with the setup frame id, are marked as part of the setup
     * flow, and replace this fragment through the host activity.
     */
    void showAlexaSplash(DeviceItem dataItem, AlexaProfileInfo profileInfo) {
        FragAlexaSplash frag = new FragAlexaSplash();
        DataInfo data = new DataInfo();
        data.deviceItem = dataItem;
        data.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(data);
        frag.setProfileInfo(profileInfo);
        frag.setFromSetupFlow(true);

        ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
    }

    void showAlexaReadyInfo(DeviceItem dataItem, boolean alreadyLoggedIn) {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo data = new DataInfo();
        data.deviceItem = dataItem;
        data.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(data);
        frag.setLoggedIn(alreadyLoggedIn);
        frag.setFromSetupFlow(true);

        ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
    }

    /**
     * The Dueros screen uses DuerosDataInfo(1), is not marked as part of the setup flow, and is
     * skipped when the fragment has no activity.
     */
    private void showDuerosReadyInfo(DeviceItem dataItem, boolean alreadyLoggedIn) {
        FragDuerosReadyInfo frag = new FragDuerosReadyInfo();
        DuerosDataInfo data = new DuerosDataInfo(1);
        data.deviceItem = dataItem;
        data.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(data);
        frag.setLoggedIn(alreadyLoggedIn);
        if (getActivity() == null) return;
        ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; initViews then starts the polling timer before
        // listeners and style are applied.
        rootView = inflater.inflate(R.layout.frag_direct_check_upgrade_status, null);
        initViews();
        initListeners();
        applyStyle();
        setupStepListeners(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Bumping the session makes in-flight property replies ignore themselves. Clearing the
        // animation listener before cancel keeps the end callback from sending another message.
        // Removing all handler callbacks drops pending polls, step messages and queued login
        // runnables.
        pollSession++;
        if (toastInfo != null) {
            toastInfo.animate().setListener(null).cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("BLE-SETUP", "update Status:" + LinkDeviceAddActivity.updateStatus);
        // updateStatus 1 leaves setup through message 7, and 0 continues through message 2; any
        // other value leaves the current polling alone.
        if (LinkDeviceAddActivity.updateStatus == 1) {
            if (getActivity() == null) return;
            handler.sendEmptyMessage(7);
        } else if (LinkDeviceAddActivity.updateStatus == 0) {
            handler.sendEmptyMessage(2);
        }
    }

}
