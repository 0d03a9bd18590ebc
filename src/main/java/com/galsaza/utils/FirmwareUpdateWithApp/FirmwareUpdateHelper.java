package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/** Gets a speaker ready for the firmware upgrade page, which works on the app's current device. */
public class FirmwareUpdateHelper {

    public static void prepareUpgrade(DeviceItem device) {
        WAApplication.appInstance.currentDevice = device;
    }
}
