/*
 * Shows a color disk and sends each color the user picks to the current device as a color command,
 * at most once per 150 ms. onCreateView reuses one root view across view recreations and calls
 * initViews before bindListeners, because the listener is attached to the disk view that initViews
 * looks up. The device is read from the application when initViews runs.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.device.net.channel.DeviceChannel;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.view.custom_view.ColorFullDiskView;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.ColorCommand;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.LightStatus;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

@SuppressWarnings("unused")
public class FragIOT4NormalColor extends FragTabBackBase {
    /** 色盘view */
    ColorFullDiskView colorDiskView;

    DeviceItem deviceItem;

    /**
     * Time of the last command actually sent, which is the basis of the throttle.
     */
    private long lastSentTime = 0;
    private long lastEventTime = 0;

    @Override
    public void initViews() {
        deviceItem = WAApplication.appInstance.currentDevice;
        colorDiskView = (ColorFullDiskView) rootView.findViewById(R.id.vimg_color);
    }

    @Override
    public void bindListeners() {
        colorDiskView.setImageTouchListener(new ColorFullDiskView.ColorTouchListener() {
            @Override
            public void onColorSelected(int i) {
                sendColorCommand(i);
            }
        });
    }

    /**
     * With sends allowed at t=1000, a pick at t=1100 is dropped (100 < 150) and one at t=1160 is
     * sent. The window restarts before the device, service and channel checks, so a pick that
     * finds no channel still blocks the next 150 ms.
     */
    private void sendColorCommand(int color) {
        long currentTime = System.currentTimeMillis();
        lastEventTime = currentTime;

        // send at most one color command every 150 ms
        if (currentTime - lastSentTime < 150)
            return;
        else
            lastSentTime = currentTime;

        if (deviceItem == null)
            return;
        // The service is found by the uuid of the device captured in initViews, not the
        // application's device at send time.
        DeviceService mService = DeviceServiceManager.getInstance().getService(deviceItem.uuid);
        if (mService == null)
            return;
        DeviceChannel mChannel = mService.getChannel();
        if (mChannel != null)
            mChannel.send(ColorCommand.build(color));
    }

    public void setupUi() {
    }

    public void applyStatus(LightStatus status) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot4normal_color, null);
        } else {
            // The retained root view may still belong to the previous container, and Android does
            // not allow a view to be added to a second parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        initViews();
        bindListeners();
        setupUi();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refresh runs only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            refreshOnVisible();
        }
    }

    private void refreshOnVisible() {
    }
}
