package com.device.ota.model;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/**
 * What an upgrade is for and how long it may take: the device and its target firmware version,
 * the upgrade type and mode, how long to wait for the device to come back after the install
 * (waitTime plus extraWaitTime, milliseconds).
 */
public class OTAInfo {
    public String deviceId = "";
    public String firmwareVersion = "";
    public String type = "";
    public String mode = "";
    public long waitTime = 120 * 1000;
    public long extraWaitTime = 60 * 1000;
    /** The image's size and where a resumed transfer starts, in bytes. */
    public long fileSize;
    public long fileOffset;

    /** The upgrade of the app's current device to the version it reports as new. */
    public static OTAInfo create(Activity activity) {
        OTAInfo info = new OTAInfo();
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device != null && device.devStatus != null) {
            info.deviceId = device.uuid;
            info.firmwareVersion = device.devStatus.NewVer;
            info.type = device.devStatus.hardware;
        }
        return info;
    }

    /** The upgrade of a device to a firmware version. */
    public static OTAInfo create(String deviceId, String firmwareVersion) {
        OTAInfo info = new OTAInfo();
        info.deviceId = deviceId;
        info.firmwareVersion = firmwareVersion;
        return info;
    }

    /** An upgrade of a type and mode, with the default waits. */
    public static OTAInfo of(String type, String mode) {
        OTAInfo info = new OTAInfo();
        info.type = type;
        info.mode = mode;
        return info;
    }
}
