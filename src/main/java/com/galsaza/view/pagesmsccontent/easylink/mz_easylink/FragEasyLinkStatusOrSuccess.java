package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * The status step when the device check is skipped: it waits itself for the speaker at the
 * address it reported, then moves on to the success step (or to retry after 40 s).
 */
public class FragEasyLinkStatusOrSuccess extends FragEasyLinkDeviceStatus {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startedAt;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            if (activity == null) return;
            DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(deviceUuid);
            if (device != null && device.IP.equals(deviceIp)) {
                activity.setLinkedDevice(device);
                activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
            } else if (System.currentTimeMillis() - startedAt > 40000L) {
                activity.onLinkFailed();
            } else {
                handler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        startedAt = System.currentTimeMillis();
        handler.post(check);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(check);
    }
}
