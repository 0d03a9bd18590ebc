package com.zentalia.ota.presenter;

import android.os.Handler;
import android.os.Looper;

import com.device.ota.model.OTAInfo;
import com.device.ota.model.OTAStatus;
import com.galsaza.model.DeviceItem;

/**
 * The upgrade of an A31-family speaker: the same steps as OTAUpgrader (the cloud's image for the
 * speaker, downloaded, handed to the speaker, burnt, then the speaker's return), told to its own
 * listener shape, on the main thread.
 */
public class ZentaliaOTAA31 {

    public interface ZentaliaOTAA31Listener {
        void onComplete(DeviceItem deviceItem);

        void onStatus(OTAStatus otaStatus);

        /** A failed state of the upgrade. */
        void onFailure(OTAStatus otaStatus, Exception e);

        /** The upgrade ended without the new firmware. */
        void onError(Exception e);
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public void upgrade(DeviceItem deviceItem, final ZentaliaOTAA31Listener listener) {
        new OTAUpgrader(deviceItem, new OTAInfo(), new OTAUpgradeListener() {
            @Override
            public void onStatus(OTAStatus status) {
                main.post(() -> listener.onStatus(status));
            }

            @Override
            public void onFailure(OTAStatus status) {
                Exception e = new Exception("upgrade failed in state " + status.getState());
                main.post(() -> {
                    listener.onFailure(status, e);
                    listener.onError(e);
                });
            }

            @Override
            public void onSuccess(DeviceItem device) {
                main.post(() -> listener.onComplete(device));
            }
        }).start();
    }
}
