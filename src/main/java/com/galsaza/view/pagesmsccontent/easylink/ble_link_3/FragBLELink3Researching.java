/*
 * Waits for a target device to show up among DeviceManager's devices, then moves to the success
 * step or the failure step. setTarget supplies the device's ip and uuid, which onResume uses to
 * start a Timer that polls DeviceManager every second. A match stores the device on the activity,
 * stops the timer and posts message 2 after a three second pause. Ninety seconds without a match
 * posts message 3 along with an error code and text. The handler turns both messages into fragment
 * changes on its own thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.LPFontUtils;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.custom_view.RaceLamp;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重新搜索设备
 *
 */
public class FragBLELink3Researching extends FragBLELink3Base {
    TextView titleText;
    TextView subtitleText;
    RaceLamp raceLamp;
    Button cancelButton;
    /**
     * Polling timer. startPolling replaces it, and checkBluetoothAndStart cancels it and leaves it
     * null.
     */
    private Timer timer;
    private String ip;
    private String uuid;

    /**
     * Failure details for the failure step; they are written on the timer thread just before
     * message 3 is sent.
     */
    String errorMessage = "";
    int errorCode = 0;

    public FragBLELink3Researching() {
    }

    /**
     * Stops and drops the polling timer; calling it again when the timer is already null does
     * nothing.
     */
    private void checkBluetoothAndStart() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Timeout path, called from the timer thread. It stops polling, records error code 2 with the
     * timeout text, and then hands off to the handler. The fields are set before the message is
     * sent because handleMessage reads them. When the fragment is detached, it stops the timer
     * and returns without handing off.
     */
    private void requestBluetoothEnable() {
        checkBluetoothAndStart();
        if (getActivity() == null) {
            return;
        }
        errorCode = 2;
        errorMessage = SkinResources.getString("BLE_WIFI_connection_timeout");
        handler.sendEmptyMessage(3);
    }


    /**
     * Success path, run from the timer thread once a device is found. The timer is cancelled
     * first, so no later tick can match again or time out. Message 2 then reaches the handler 3000
     * ms later.
     */
    private void initBluetoothAdapter() {
        checkBluetoothAndStart();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 3000);
    }


    private void requestLocationPermission() {

        // Colors the animation with the accent color and gives the cancel button the
        // gradient-tinted background, loaded here from the application's resources rather than the
        // fragment's.
        raceLamp.setColor(ThemeColors.accentColor);
        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        Drawable wrapped = SkinResources.wrapDrawable(drawable);
        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable d1 = SkinResources.tintDrawable(wrapped, csl);
        if (drawable != null) {
            cancelButton.setBackground(d1);
            cancelButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit rule as the other steps: finish the activity when devices are known,
                // otherwise go back to the search step.
                if (DeviceManager.getInstance().hasDevices()) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                }

            }

        });
    }

    @Override
    public void refreshView() {
        super.refreshView();
        applyCommonStyle(rootView);
        requestLocationPermission();
    }

    @Override
    public void initViews() {
        super.initViews();
        raceLamp = (RaceLamp) rootView.findViewById(R.id.race_wave);
        titleText = (TextView) rootView.findViewById(R.id.tv_label1);
        subtitleText = (TextView) rootView.findViewById(R.id.tv_label2);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        titleText.setText(SkinResources.getString("adddevice_Connecting___"));
        subtitleText.setText(SkinResources.getString("newadddevice_Please_wait_while_the_connection_is_completed__This_might_take_a_minute_"));
        cancelButton.setText(SkinResources.getString("adddevice_Cancel"));

        setTitle(rootView, SkinResources.getString("adddevice_Please_wait"));
        setNextVisibleFlag(rootView, false);
        // The header title is hidden while waiting, and no next control is offered.
        setTitleVisible(rootView, false);
    }

    @Override
    public void applyFonts() {
        // Either the legacy faces or the LP text types are applied, never both.
        if (AppConfig.useLegacyFontStyle) {
            FontApplier.getInstance().applyFont(titleText, FontManager.getInstance().getTextTypeface());
            FontApplier.getInstance().applyFont(subtitleText, FontManager.getInstance().getTextTypeface());
            FontApplier.getInstance().applyFont(cancelButton, FontManager.getInstance().getButtonFont());
        } else {
            LPFontUtils.getInstance().applyTextType(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
            LPFontUtils.getInstance().applyTextType(subtitleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextType(cancelButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        tag = "FragBLELink3Researching";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink3_researching, null);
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

        // Each resume restarts polling with a fresh start time, so the 90 second window counts
        // from the latest resume. The ip and uuid are the ones given to setTarget, and both are
        // null if it was never called.
        AppLogger.info("BLE-SETUP", "Researching ip " + ip + ", uuid " + uuid);
        startPolling(ip, uuid);
    }

    /**
     * Must be called before the fragment resumes, or polling starts with null ip and uuid.
     */
    public void setTarget(String ip, String uuid) {
        this.ip = ip;
        this.uuid = uuid;
    }

    // 90 秒内每秒按 uuid 或 ip 查找设备，超时则进入失败页面
    private void startPolling(final String ip, final String uuid) {

        // The previous timer is cancelled so two pollers never run at once.
        if(timer != null) {
            timer.cancel();
        }

        final long start = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Worked timing: ticks come at 500 ms, 1500 ms, 2500 ms and so on. 90500 ms is the
                // first tick past the 90000 ms limit, so the timeout fires about 90.5 seconds
                // after the start.
                if(System.currentTimeMillis() - start > 90 * 1000) {
                    requestBluetoothEnable();
                } else {
                    DeviceItem deviceItem;
                    // The uuid is tried first, and the ip only as a fallback when no device has
                    // that uuid.
                    deviceItem = DeviceManager.getInstance().getDeviceByUuid(uuid);
                    if (deviceItem == null) {
                        deviceItem = DeviceManager.getInstance().findByIp(ip);
                    }
                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                    // A match found while the fragment is detached is ignored, and polling
                    // continues until a later tick or the timeout.
                    if (deviceItem != null && activity != null) {
                        activity.setLinkedDevice(deviceItem);
                        initBluetoothAdapter();
                    }
                }
            }
        }, 500, 1000);
    }


    /**
     * Built with the default constructor, so its messages run on the thread that constructed the
     * fragment rather than on the timer thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // The delayed success message may arrive after the fragment has gone; it is
                    // then dropped.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    FragBLELink3ConnectSuccess fragItem = new FragBLELink3ConnectSuccess();
                    ((LinkDeviceAddActivity) getActivity()).showFragment(fragItem, true);
                    break;
                case 3:
                    // Reads the errorMessage and errorCode that requestBluetoothEnable set before
                    // sending this message.
                    FragBLELink3ConnectFailed frag = new FragBLELink3ConnectFailed();
                    frag.setMessage(errorMessage);
                    frag.setErrorStep(errorCode);
                    ((LinkDeviceAddActivity) getActivity()).showFragment(frag, true);
                    break;
            }

        }
    };


}
