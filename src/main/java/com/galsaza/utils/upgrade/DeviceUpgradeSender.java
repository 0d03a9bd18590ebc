package com.galsaza.utils.upgrade;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;

/** Tells a speaker the time window ("02:00-04:00") in which it may upgrade its firmware silently. */
public class DeviceUpgradeSender {
    public static void sendUpgradeTime(DeviceItem device, String time, ResultCallback callback) {
        DataService.getInstance(device).command("setSilenceUpgradeTime:" + time, callback);
    }
}
