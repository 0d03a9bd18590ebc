package com.zentalia.ota.presenter;

import com.device.ota.model.OTAInfo;
import com.device.ota.model.OTAStatus;
import com.galsaza.model.DeviceItem;

/**
 * The upgrade of an A31-family speaker: the same steps as OTAUpgrader (the cloud's image for the
 * speaker, downloaded, handed to the speaker, burnt, then the speaker's return), told to its own
 * listener shape.
 */
public class ZentaliaOTAA31 {

    public interface ZentaliaOTAA31Listener {
        void onComplete(DeviceItem deviceItem);

        void onStatus(OTAStatus otaStatus);

        void onFailure(OTAStatus otaStatus, Exception e);

        void onError(Exception e);
    }

    public void upgrade(DeviceItem deviceItem, final ZentaliaOTAA31Listener listener) {
        new OTAUpgrader(deviceItem, new OTAInfo(), new OTAUpgradeListener() {
            @Override
            public void onStatus(OTAStatus status) {
                listener.onStatus(status);
            }

            @Override
            public void onFailure(OTAStatus status) {
                listener.onFailure(status, new Exception("upgrade failed in state " + status.getState()));
            }

            @Override
            public void onSuccess(DeviceItem device) {
                listener.onComplete(device);
            }
        }).start();
    }
}
