package com.zentalia.ota.presenter;

import com.device.ota.model.OTAStatus;
import com.galsaza.model.DeviceItem;

/** Hears how an upgrade goes; called on a background thread. */
public interface OTAUpgradeListener {
    void onStatus(OTAStatus status);

    void onFailure(OTAStatus status);

    void onSuccess(DeviceItem device);
}
