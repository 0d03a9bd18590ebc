/*
 * Runs the Bluetooth search step of device setup in one of two modes, chosen by
 * AppConfig.useFindDeviceFlow. In find-device mode, onCreate marks the search as running and arms
 * a 15 second timer. onBluetoothEnabled then starts DeviceScanner after one second, tying the
 * progress bar to the scanner's start and stop, and when the timer fires the alternative bottom
 * panel replaces the normal one. In the other mode each resume arms the timer, and
 * onBluetoothEnabled starts a BleManager scan that collects named devices. checkBluetoothAndStart
 * is the shared decision point: found devices go to the list step, and no devices lead either to a
 * help step or to the bottom panel.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ble.core.model.BleDevice;
import com.lp.ble.manager.BleManager;
import com.lp.ble.manager.BleScanCallback;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.utils.SetupFlowState;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ble.DeviceScanner;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索蓝牙设备
 *
 */
public class FragBLELink3SearchBLE extends FragBLELink3Base {
    TextView titleText;
    TextView hintText;
    SimpleProgressBar progressBar;
    Button alternativeButton;
    Button findButton;
    Button cancelButton;
    /**
     * Named devices collected by the current BleManager scan. It is replaced with a fresh list
     * each time a scan starts and is handed to the list step once it is non-empty.
     */
    List<BleDevice> scannedDevices = new ArrayList<>();
    /**
     * Handler bound to the thread that created the fragment. It carries the 15 second timeout and
     * the delayed scanner start, and requestBluetoothEnable clears every task on it.
     */
    Handler handler = new Handler();
    TextView tip1Text;
    TextView tip2Text;
    private RelativeLayout bottomLayout;
    private RelativeLayout altBottomLayout;
    public FragBLELink3SearchBLE() {
    }

    /**
     * A hidden or detached fragment returns at once, so a late timeout or scan callback after
     * leaving the step has no effect.
     */
    private void checkBluetoothAndStart() {
        if (!isVisible()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // In find-device mode this is reached only from the timeout, so no scan result is
        // inspected; the alternative panel is shown and the normal one hidden.
        if (AppConfig.useFindDeviceFlow) {
            if (altBottomLayout != null) {
                altBottomLayout.setVisibility(View.VISIBLE);
            }
            bottomLayout.setVisibility(View.GONE);
        } else {
            // Any collected device ends the search: the scan stops and the whole list goes to the
            // list step. For example, the first named device reported to onDeviceFound leads
            // straight here.
            if (scannedDevices != null && scannedDevices.size() > 0) {
                BleManager.getInstance().stopScan();
                FragBLELink3DeviceList frag = new FragBLELink3DeviceList();
                frag.setDeviceList(scannedDevices);
                ((LinkDeviceAddActivity) getActivity()).showFragment(frag, true);
            } else {
                if (linkHelper != null) {
                    // In the FAQ flow, a model without the capability stops the scan and goes to
                    // the separate help step, added through FragmentNavigator, instead of showing
                    // the bottom panel.
                    if (AppConfig.useFaqSetupFlow) {
                        if (!DeviceProperty.DeviceCapability.hasCapability(linkHelper.deviceModel)) {
                            BleManager.getInstance().stopScan();
                            Fraghomewerkstep1 fraghomewerkstep1 = new Fraghomewerkstep1();
                            FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, fraghomewerkstep1, false);
                            return;
                        }
                    }
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Arms the 15 second timeout. Every pending task on the handler is dropped first, so repeated
     * calls restart the wait rather than stacking. For example, a call at resume followed by
     * another when Bluetooth is enabled 2 seconds later fires once, 17 seconds after resume.
     */
    private void requestBluetoothEnable() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(!isVisible()) {
                        return;
                    }

                    checkBluetoothAndStart();
                }
            }, 15000);
        }

    }

    /**
     * Themes the texts, the find and cancel button colors, and the tinted background of the
     * alternative button.
     */
    private void initBluetoothAdapter() {
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.titleColor);
        }
        if (hintText != null) {
            hintText.setTextColor(ThemeColors.titleColor);
        }
        if (tip1Text != null) {
            tip1Text.setTextColor(ThemeColors.titleColor);
        }
        if (tip2Text != null) {
            tip2Text.setTextColor(ThemeColors.titleColor);
        }
        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable d = getResources().getDrawable(R.drawable.btn_background);
        d = SkinResources.wrapDrawable(d);
        if (csl != null) {
            d = SkinResources.tintDrawable(d, csl);
        }
        findButton.setTextColor(ThemeColors.buttonTextColor);
        if (linkHelper != null) {
            if (AppConfig.useFaqSetupFlow) {
                // For capable models in the FAQ flow, INVISIBLE hides the alternative button but
                // keeps its space in the layout; its background is still set below.
                if (DeviceProperty.DeviceCapability.hasCapability(linkHelper.deviceModel)) {
                    if (alternativeButton != null) {
                        alternativeButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        if (d != null && alternativeButton != null) {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            alternativeButton.setBackground(d);
            alternativeButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if (cancelButton != null) {
            cancelButton.setTextColor(ThemeColors.accentColor);
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        BleManager.getInstance().stopScan();
        FragBLELink3HelperH5 frag = new FragBLELink3HelperH5();

        String url = "";
        if (AppConfig.useFaqSetupFlow) {
            if (linkHelper != null && DeviceProperty.DeviceCapability.hasCapability(linkHelper.deviceModel)) {
                url = "https://feedback.vendor.example/faq/faqView.html?faqId=14&category=deviceSetup&index=268";
            } else {
                url = "https://feedback.vendor.example/faq/faqView.html?faqId=1&category=deviceSetup&index=7";
            }
        }
        frag.setUrl(url);
        FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, true);
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // Stops the scan before leaving, then applies the same exit rule as cancel.
        BleManager.getInstance().stopScan();
        if (DeviceManager.getInstance().hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // In the FAQ flow the alternative button opens the help step; otherwise the activity
        // switches to its direct device selection step.
        this.alternativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleManager.getInstance().stopScan();
                if (AppConfig.useFaqSetupFlow) {
                    Fraghomewerkstep1 fraghomewerkstep1 = new Fraghomewerkstep1();
                    FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, fraghomewerkstep1, true);
                } else {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                }


            }

        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BleManager.getInstance().stopScan();
                if (DeviceManager.getInstance().hasDevices()) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                }
            }

        });

        // The find button is bound only when the layout has one, and it leads to the
        // indicator-not-on step.
        if (this.findButton != null) {
            this.findButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragBLELink3IndicatorNotOn frag = new FragBLELink3IndicatorNotOn();
                    ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
                }
            });
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        applyCommonStyle(rootView);
        initBluetoothAdapter();
    }

    @Override
    public void initViews() {
        super.initViews();
        progressBar =  (SimpleProgressBar) rootView.findViewById(R.id.anim_load);
        titleText = (TextView) rootView.findViewById(R.id.tv_label1);
        hintText = (TextView) rootView.findViewById(R.id.tv_label2);
        tip1Text = (TextView) rootView.findViewById(R.id.tv1);
        tip2Text = (TextView) rootView.findViewById(R.id.tv2);
        hintText = (TextView) rootView.findViewById(R.id.tv_label2);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.btm_layout);
        altBottomLayout = (RelativeLayout) rootView.findViewById(R.id.btm_layout1);
        alternativeButton = (Button) rootView.findViewById(R.id.btn_alternative);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        findButton = (Button) rootView.findViewById(R.id.btn_find);
        rootView.findViewById(R.id.iv_logo);
        titleText.setText(SkinResources.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System"));
        String hint = "";
        // The FAQ flow appends a fixed English sentence after the skinned hint text.
        if (AppConfig.useFaqSetupFlow) {
            hint = "If you still can't discover the device in app, you can try to hold the microphone button(about 5 seconds) until you hear the voice prompt.";
        }
        hintText.setText(SkinResources.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_") + hint);
        alternativeButton.setText(SkinResources.getString("adddevice_Alternate_Way_to_Setup"));

        // The FAQ flow overrides the label just set with the Help string.
        if (AppConfig.useFaqSetupFlow) {
            alternativeButton.setText(SkinResources.getString("adddevice_Help"));
        }

        cancelButton.setText(SkinResources.getString("adddevice_Cancel_setup"));

        setTitle(rootView, SkinResources.getString("newadddevice_Device_setup"));

        if (AppConfig.useFaqSetupFlow) {
            setNextText(rootView, SkinResources.getString("setting_FAQ"));
        } else {
            setNextText(rootView, SkinResources.getString("adddevice_Help"));
        }
        // The next control becomes a plain text link in the hint color, visible only in the FAQ
        // flow; back is shown only in find-device mode.
        ColorStateList textColor = SkinResources.createColorStateList(ThemeColors.hintColor, ThemeColors.hintColor);
        setNextTextColor(rootView, textColor);
        setNextBackground(rootView, null);
        if (AppConfig.useFaqSetupFlow) {
            setNextVisibleFlag(rootView, true);
        } else {
            setNextVisibleFlag(rootView, false);
        }
        setTitleVisible(rootView, true);
        if (AppConfig.useFindDeviceFlow) {
            setPrevVisibleFlag(rootView, true);
        } else {
            setPrevVisibleFlag(rootView, false);
        }
        if (tip1Text != null) {
            tip1Text.setText(SkinResources.getString("make_sure_the_power_adapter_has_plugged_in_WiiM_Mini"));
        }

        if (tip2Text != null) {
            tip2Text.setText(SkinResources.getString("Check_the_LED_is_white_and_blinking_on_device"));
        }
        if (findButton != null) {
            findButton.setText(SkinResources.getString("Couldn_t_find_device"));
        }
    }

    @Override
    public void onBluetoothEnabled() {
        // Find-device mode, after one second: a scanner marked as running through setScanStarted
        // is cancelled while the fragment is visible. DeviceScanner is then started again, driving
        // the progress bar through its start and stop callbacks.
        if (AppConfig.useFindDeviceFlow) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isVisible() && scanStarted) {
                        DeviceScanner.instance.cancel();
                    }

                    DeviceScanner.instance.start(false, new SetupFlowState.FlowStateCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressBar.start();
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                            progressBar.stop();
                        }
                    });
                }
            }, 1000);
        } else {
            // BleManager mode arms the timeout, starts a fresh device list and begins scanning.
            // The step is then decided by the first named device found, by the scan finishing, or
            // by the timeout.
            super.onBluetoothEnabled();
            AppLogger.info("BLE-SETUP", tag + " start scan ble...");
            requestBluetoothEnable();
            scannedDevices = new ArrayList<>();
            BleManager.getInstance().startScan(new BleScanCallback() {
                @Override
                public void onScanFinished() {
                    AppLogger.info("BLE-SETUP", "ble scan finished.");
                    checkBluetoothAndStart();
                }

                @Override
                public void onDeviceFound(BleDevice newdevice) {
                    // Devices with an empty name, or ones the list already contains by equals, are
                    // skipped.
                    if (StringUtils.isEmpty(newdevice.getName()) || scannedDevices.contains(newdevice)) {
                        return;
                    }
                    AppLogger.info("BLE-SETUP", "ble scan result add ++");
                    scannedDevices.add(newdevice);
                    checkBluetoothAndStart();
                }
            });
        }
    }

    /**
     * Set from outside through setScanStarted, and read only when deciding whether to cancel a
     * running DeviceScanner.
     */
    private boolean scanStarted = false;

    public void setScanStarted(boolean started) {
        scanStarted = started;
    }

    public void onHelpVisibilityChanged(boolean isvisible) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tag = "FragBLELink3SearchBLE";
        super.onCreate(savedInstanceState);
        // Find-device mode does its setup here, once per fragment creation, rather than on every
        // resume.
        if (AppConfig.useFindDeviceFlow) {
            LinkDeviceAddActivity.isBleSearching = true;
            requestBluetoothEnable();

            if (canRequestLocation) {
                checkLocationState();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink3_search_ble, null);
        initViews();
        bindListeners();
        refreshView();
        setupStepListeners(rootView);

        applyFonts();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // BleManager mode sets the activity's static flags and rearms the timeout on each resume;
        // the location check repeats while canRequestLocation is set.
        if (!AppConfig.useFindDeviceFlow) {
            LinkDeviceAddActivity.isBleSearching = true;
            LinkDeviceAddActivity.shouldInitBluetooth = true;
            requestBluetoothEnable();

            if (canRequestLocation) {
                checkLocationState();
            }
        }
    }
}
