package com.module.report.connect;

import com.galsaza.model.DeviceItem;
import com.zentalia.statisticslibrary.StatisticManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Records how a direct (hotspot) setup ended, as a usage record: result 1 joined, 0 failed, with
 * the reason the page gives (2 never seen again, 4 seen but not on the network picked).
 */
public class ConnectReporter {

    public static final ConnectReporter instance = new ConnectReporter();

    public void report(int result, int reason, DeviceItem device) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("result", result);
        fields.put("reason", reason);
        if (device != null) {
            fields.put("uuid", device.uuid);
            if (device.devStatus != null) fields.put("firmware", device.devStatus.firmware);
        }
        StatisticManager.getInstance().ReportRecord_delay("info", "DirectConnect", fields);
    }
}
