package com.galsaza.action;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/** The uuid of the speaker the last setup put on the network ("" when none). */
public class DeviceIdStore {

    public static String getDeviceId() {
        DeviceItem device = WAApplication.appInstance.linkedDevice;
        return device == null || device.uuid == null ? "" : device.uuid;
    }
}
