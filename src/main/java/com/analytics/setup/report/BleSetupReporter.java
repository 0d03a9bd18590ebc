package com.analytics.setup.report;

import com.galsaza.model.DeviceItem;
import com.zentalia.statisticslibrary.StatisticManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Records how a Bluetooth setup ended, as a usage record: result 1 joined, 0 failed, the seconds it
 * took and the step the page gives (the speaker's error code 1-7, 8 and 10 not found, 11 timed
 * out, 12 joined).
 */
public class BleSetupReporter {

    public static final BleSetupReporter INSTANCE = new BleSetupReporter();

    public void report(DeviceItem device, int result, int seconds, int step) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("result", result);
        fields.put("seconds", seconds);
        fields.put("step", step);
        if (device != null) {
            fields.put("uuid", device.uuid);
        }
        StatisticManager.getInstance().ReportRecord_delay("info", "BleSetup", fields);
    }
}
