/*
 * Drives the firmware-check step of BLE device setup: after the views are built it waits five
 * seconds, then reads the device's properties up to four times, five seconds apart, until one
 * reports an update or the reads run out. Every outcome becomes a message code on a single
 * Handler, which shows timed toasts, opens the upgrade screen, ends setup or moves on. Moving on
 * opens the rename page, whose result onActivityResult turns into a voice-service page, or starts
 * an Alexa profile request whose callback posts back onto the same handler. The checkCount and
 * maxCheckCount fields hold the poll state, and each scheduled check resets them.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.voice.tvs.TvsManager;
import com.voice.alexa.login.AlexaLoginManager;
import com.zalsabex.SkinResources;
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
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.ThemeColors;

public class FragBLECheckUpgradeStatus extends FragBLEBase {
    /**
     * Device's update check count when the step started; it is only logged next to the count each
     * property read reports.
     */
    private int lastCheckCount = -1;
    private TextView labelView;
    private TextView toastView;
    private View rootView;
    /**
     * Device being set up, read from the hosting LinkDeviceAddActivity in initViewsAndStart and
     * used by every property read.
     */
    DeviceItem deviceItem = null;
    /**
     * Number of reads before the result is decided; the initial 2 is replaced by 4 when the
     * scheduled check starts, so polling stops after four reads unless one reports an update.
     */
    private int maxCheckCount = 2;
    /**
     * Reads finished in the current round; the scheduled check resets it to zero and
     * handleCheckFinished raises it once per read outcome.
     */
    private int checkCount = 0;

    /**
     * Binds the label and toast views, takes the device from the host, shows the checking label in
     * bold and hides the toast, then records the starting check count and schedules the first
     * read. The host must be a LinkDeviceAddActivity whose device is not null, because devStatus
     * is read right away.
     */
    public void initViewsAndStart() {
        labelView = rootView.findViewById(R.id.tv_label0);
        toastView = rootView.findViewById(R.id.toast_info);
        deviceItem = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
        if (labelView != null) {
            labelView.setText(SkinResources.getString("adddevice_Checking_the_firmware_version___"));
            labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
        }
        if (toastView != null) {
            toastView.setVisibility(View.GONE);
        }
        lastCheckCount = deviceItem.devStatus.update_check_count;
        scheduleStatusCheck();
    }

    /**
     * Waits five seconds before the first read, then starts a fresh round of up to four reads.
     * Example: when no update is found, reads start at about 5, 10, 15 and 20 seconds after the
     * step opens, each later one shifted by the time earlier reads took, and then the result is
     * decided.
     */
    private void scheduleStatusCheck() {
        handler.postDelayed(() -> {
            checkCount = 0;
            maxCheckCount = 4;
            requestDeviceProperty();
        }, 5000);
    }
    /**
     * Chooses where setup goes once the check is done. A blank name, or a name equal to the
     * device's SSID name, sends the user to the rename page with request code 1, and its answer
     * comes back in onActivityResult. Otherwise the app's current device decides: Alexa support
     * starts the profile request, and anything else finishes the activity. With no deviceItem at
     * all, the activity is finished.
     */
    private void navigateNextStep() {
        if (deviceItem == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return ;
        }
        if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
            AppLogger.log("BLE-SETUP", "come to rename");
            // The device goes to the rename page through this static field, wrapped with the
            // "upnp" type, before that page is started.
            AliasSettingActivity.pendingItem = new DeviceWFUPItem("upnp", deviceItem);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivityForResult(intent, 1);
        } else {
            AppLogger.log("BLE-SETUP", "choose resource");
            DeviceItem itemTmp = WAApplication.appInstance.currentDevice;
            // With no current device, this path stops here and nothing further happens.
            if (itemTmp == null) return;
            AppLogger.log("BLE-SETUP", "deviceItem.Name: " + itemTmp.Name + ", IP: " + itemTmp.IP + ", alexa_ver: " + itemTmp.devStatus.alexa_ver);
            if (WAApplication.appInstance.currentDevice.devStatus.isSupportAmazonAlexa() )                {
                startAlexaLogin(itemTmp);
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }
    /**
     * Bound to the looper of the thread that constructs the fragment, so messages and posted tasks
     * run there one at a time; it is package-visible because AlexaLoginCallback posts onto it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("BLE-SETUP", "msg:" +msg.what);
            // Needs-update path: fades the warning toast in over five seconds, then hides it and
            // asks for the upgrade screen.
            if (MESSAGE_FOUND_DEVICE_NEED_UPDATE == msg.what) {
                if (getActivity() == null || toastView == null) {
                    return ;
                }
                toastView.setVisibility(View.VISIBLE);
                toastView.setText(SkinResources.getString("adddevice_This_update_contains_important_feature_upgrades__It_may_take_up_to_3_minutes_to_complete___"));
                // The end of the animation, not a separate timer, sends the next message, so the
                // next step waits for the five-second fade.
                toastView.animate().alpha(1.0f).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        AppLogger.log("BLE-SETUP", "go upgrade");
                        toastView.setVisibility(View.GONE);
                        handler.sendEmptyMessage(MESSAGE_FOUND_GO_UPDATE);
                    }
                });
            } else if (MESSAGE_FOUND_DEVICE_IS_NEWEST == msg.what) {
                // Reached when the device is treated as current or polling ended with the device
                // online; it moves on without a toast.
                handler.sendEmptyMessage(MSG_NAV_TO_NEXT_STEP);
            } else if (MESSAGE_FOUND_NO_NEED_UPDATE == msg.what) {
                // Shows the up-to-date toast for the fade and then moves on; with no toast view,
                // nothing happens.
                if (toastView != null) {
                    toastView.setVisibility(View.VISIBLE);
                    toastView.setText(SkinResources.getString("devicelist_Current_version_is_up_to_date"));
                    toastView.animate().alpha(1.0f).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            AppLogger.log("BLE-SETUP", "current version is up to date");
                            toastView.setVisibility(View.GONE);
                            handler.sendEmptyMessage(MSG_NAV_TO_NEXT_STEP);
                        }
                    });
                }
            } else if (MESSAGE_CONNECT_DEVICE_FAILED == msg.what) {
               // Offline result: shows the not-online toast, then after the fade leaves through
               // MESSAGE_CONNECT_FAILED_FINISH.
               if (toastView != null) {
                   toastView.setVisibility(View.VISIBLE);
                   toastView.setText(SkinResources.getString("devicelist_Device_aren_t_online"));
                   toastView.animate().alpha(1.0f).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                       @Override
                       public void onAnimationEnd(Animator animation) {
                           super.onAnimationEnd(animation);
                           AppLogger.log("BLE-SETUP", "device are not online");
                           toastView.setVisibility(View.GONE);
                           handler.sendEmptyMessage(MESSAGE_CONNECT_FAILED_FINISH);
                       }
                   });
               }
            } else if (MESSAGE_FOUND_GO_UPDATE == msg.what) {
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                // Only runs while the fragment is still attached.
                getActivity().startActivity(intent);
            } else if (MSG_NAV_TO_NEXT_STEP == msg.what) {
                AppLogger.log("BLE-SETUP", "goto next step");
                if (getActivity() == null) return;
                navigateNextStep();
            } else if (MESSAGE_CONNECT_FAILED_FINISH == msg.what) {
                // If the app already knows other devices, the activity is finished; with none, the
                // host goes back to the device search step.
                if (getActivity() == null) return;
                if (DeviceManager.getInstance().hasDevices()) {
                    getActivity().finish();
                } else {
                    ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                }
            }
        }
    };

    /**
     * Counts one finished read. It either schedules the next read five seconds later or, once
     * maxCheckCount is reached, decides from the device's internet flag: 1 moves on, and any other
     * value reports the device offline. Example: with maxCheckCount 4, the fourth call sees
     * checkCount 4 and decides.
     */
    private void handleCheckFinished() {
        checkCount ++;
        if (checkCount < maxCheckCount) {
            FragBLECheckUpgradeStatus fragment = this;
            handler.postDelayed(() -> fragment.requestDeviceProperty(), 5000L);
        } else {
            if (deviceItem.devStatus.getInternet() == 1) {
                handler.sendEmptyMessage(MESSAGE_FOUND_DEVICE_IS_NEWEST);
            } else {
                handler.sendEmptyMessage(MESSAGE_CONNECT_DEVICE_FAILED);
            }
        }
    }
    /**
     * Reads the device's properties once. A detached fragment stops polling without sending any
     * message, and a missing device is treated as up to date. On success, an available new version
     * goes to the update path; otherwise the read counts toward the limit. A failure also just
     * counts, so errors never end polling before the limit.
     */
    private void requestDeviceProperty() {
        AppLogger.log("BLE-SETUP", "requestDeviceProperty DeviceItem Info: " + deviceItem.toString());
        if (getActivity() == null) return;
        if (deviceItem == null) {
            handler.sendEmptyMessage(MESSAGE_FOUND_DEVICE_IS_NEWEST);
            return;
        }
        DeviceActions.getDeviceProperty(deviceItem, new DeviceActions.DevicePropertyCallback() {
            @Override
            public void onSuccess(String deviceIp, DeviceProperty deviceProperty) {
                AppLogger.log("BLE-SETUP", "last check count:" + lastCheckCount + ", curr check count:" + deviceProperty.update_check_count);
                if (deviceItem.devStatus.hasNewVersion()) {
                    handler.sendEmptyMessage(MESSAGE_FOUND_DEVICE_NEED_UPDATE);
                } else {
                    handleCheckFinished();
                }

            }
            @Override
            public void onFailure(Throwable error) {
                if (error != null) {
                    AppLogger.log("BLE-SETUP", "BLE connect success & get status failed: " + error.getMessage());
                }
                handleCheckFinished();
            }
        });
    }
    /**
     * Colors the label with the theme's primary text color, then passes the whole layout to
     * applyCommonStyle.
     */
    private void applyTextColor() {
        if (labelView != null) {
            labelView.setTextColor(ThemeColors.textColorPrimary);
        }
        applyCommonStyle(rootView);
    }

    /**
     * The custom font is applied to the label only when the app config enables it.
     */
    private void applyFont() {
        if (AppConfig.customFontEnabled) {
            FontApplier.getInstance().applyFont(labelView, FontManager.getInstance().getTextTypeface());
        }
    }
    public void applyStyling() {
        applyFont();
        applyTextColor();
    }

    /**
     * Message codes for the handler; the values only need to be distinct. NEED_UPDATE leads to
     * GO_UPDATE, IS_NEWEST leads to MSG_NAV_TO_NEXT_STEP, and CONNECT_DEVICE_FAILED leads to
     * CONNECT_FAILED_FINISH.
     */
    private final static int MESSAGE_FOUND_DEVICE_NEED_UPDATE = 1;
    private final static int MESSAGE_CONNECT_DEVICE_FAILED = 6;
    private final static int MESSAGE_FOUND_DEVICE_IS_NEWEST = 2;
    private final static int MESSAGE_FOUND_NO_NEED_UPDATE = 5;
    private final static int MESSAGE_FOUND_GO_UPDATE = 3;
    private static final int MSG_NAV_TO_NEXT_STEP = 4;
    private static final int MESSAGE_CONNECT_FAILED_FINISH = 7;

    /**
     * Empty hook called from onCreateView after the views are bound and before styling.
     */
    public void onViewsReady() {
    }

    /**
     * Handles the return from the rename page. After a completed rename, the extras set there pick
     * the next page: an Alexa flag leads to the Alexa ready-info or splash page, a tvs extra
     * starts TVS setup, and a DUEROS flag shows the Dueros ready-info page. With no voice extra,
     * the network is switched directly when that is enabled on Android O or later, and otherwise
     * the activity finishes. Any other result takes the same switch-or-finish path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: request code of the rename page, 2: its result when the rename is done
        if (requestCode == 1 && resultCode == 2) {
            AppLogger.log("BLE-SETUP", "FragBLECheckUpgradeStatus coming back to choose resource");
            if (getActivity() == null) return;
            DeviceItem itemTmp = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
            if (itemTmp == null) {
                return ;
            }
            boolean isAlreadySetUp = false;
            if (data.hasExtra("Alexa")) {
                isAlreadySetUp = data.getBooleanExtra("Alexa", false);
                // With the splash enabled, an Alexa that is not yet set up goes to the splash only
                // if a profile came back under AlexaSplash; otherwise, or with the splash
                // disabled, ready-info shows the flag as given.
                if (AppConfig.alexaSplashEnabled) {
                    AppLogger.log("BLE-SETUP", "FragBLECheckUpgradeStatus alexa login:" + isAlreadySetUp);
                    if (isAlreadySetUp) {
                        showAlexaReadyInfo(itemTmp, isAlreadySetUp);
                    } else {
                        if (data.hasExtra("AlexaSplash")) {
                            AppLogger.log("BLE-SETUP", "FragBLECheckUpgradeStatus goto AlexaSplash");
                            showAlexaSplash(itemTmp, (AlexaProfileInfo)data.getSerializableExtra("AlexaSplash"));
                        } else {
                            showAlexaReadyInfo(itemTmp, isAlreadySetUp);
                        }
                    }
                } else {
                    showAlexaReadyInfo(itemTmp, isAlreadySetUp);
                }
            }
            else if (data.hasExtra("tvs")) {
                TvsManager.getInstance().startSetup(getActivity(), itemTmp);
            }
            else if (data.hasExtra("DUEROS")) {
                showDuerosReadyInfo(itemTmp, data.getBooleanExtra("DUEROS", false));
            } else {
                // The direct network switch is used only when the config flag is on and the OS is
                // Android O or newer; otherwise setup ends here.
                if (AppConfig.directSwitchNetworkEnabled && NetworkUtils2.isAndroidOOrAbove()) {
                    FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
                } else {
                    getActivity().finish();
                }
            }
        } else {
            if (AppConfig.directSwitchNetworkEnabled && NetworkUtils2.isAndroidOOrAbove()) {
                FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. applyStyling must come after initViewsAndStart,
        // because it styles labelView, which is bound there.
        rootView = inflater.inflate(R.layout.frag_ble_check_upgrade_status, null);
        initViewsAndStart();
        onViewsReady();
        applyStyling();
        this.setupStepListeners(this.rootView);
        return rootView;
    }

    /**
     * Reads the host's static updateStatus each time the fragment resumes: 1 ends setup through
     * the connect-failed finish path, 0 moves to the next step, and any other value does nothing
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("BLE-SETUP", "update Status:" + LinkDeviceAddActivity.updateStatus);
        if (LinkDeviceAddActivity.updateStatus == 1) {
            if (getActivity() == null) return;
           handler.sendEmptyMessage(MESSAGE_CONNECT_FAILED_FINISH);
        } else if (LinkDeviceAddActivity.updateStatus == 0) {
            handler.sendEmptyMessage(MESSAGE_FOUND_DEVICE_IS_NEWEST);
        }
    }

    /**
     * show duers ready info
     */
    private void showDuerosReadyInfo(DeviceItem item, boolean userLoggedIn) {
        // Builds the Dueros ready-info page for the device in the host's vlink_add_frame container
        // and shows it only while the fragment is attached.
        FragDuerosReadyInfo frag = new FragDuerosReadyInfo();
        DuerosDataInfo dataInfo = new DuerosDataInfo(1);
        dataInfo.deviceItem = item;
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        frag.setLoggedIn(userLoggedIn);
        if (getActivity() == null) {
            return;
        }
        ((LinkDeviceAddActivity)getActivity()).showFragment(frag, false);
    }

    /**
     * Shows the loading indicator and asks for the Alexa profile; each AlexaLoginCallback method
     * hides the indicator and posts the next page onto handler.
     */
    private void startAlexaLogin(final DeviceItem item) {
        WAApplication.appInstance.showLoading(this.getActivity(), true, null);
        AlexaLoginManager.requestProfile(item, new AlexaLoginCallback(this, item));
    }

    /**
     * show Alexa splash frag
     */
    void showAlexaSplash(final DeviceItem item, AlexaProfileInfo profileInfo) {
        FragAlexaSplash frag = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = item;
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        frag.setProfileInfo(profileInfo);
        frag.setFromSetupFlow(true);
        ((LinkDeviceAddActivity)getActivity()).showFragment(frag, false);
    }

    /**
     * show Alexa ready info
     */
    void showAlexaReadyInfo(final DeviceItem item, boolean aleadyLogin) {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = item;
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        frag.setLoggedIn(aleadyLogin);
        frag.setFromSetupFlow(true);
        ((LinkDeviceAddActivity)getActivity()).showFragment(frag, false);
    }
}
