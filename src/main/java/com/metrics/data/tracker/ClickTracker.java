package com.metrics.data.tracker;

import com.galsaza.model.DeviceItem;
import com.zentalia.statisticslibrary.StatisticManager;

import java.util.HashMap;
import java.util.Map;

/** Sends which setup buttons were pressed to the statistics service. */
public class ClickTracker {

    public static final ClickTracker instance = new ClickTracker();

    /** When a setup button was last pressed (0: none yet). */
    public long lastClickTime;

    /** A press of the button with this id. */
    public void trackClick(String buttonId) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("button", buttonId);
        lastClickTime = System.currentTimeMillis();
        StatisticManager.getInstance().ReportRecord_now("info", "setup_click", fields);
    }

    /** How long after the last button press the next setup page came up, in milliseconds. */
    public void reportClickInterval(long interval) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("interval", interval);
        StatisticManager.getInstance().ReportRecord_now("info", "setup_click_interval", fields);
    }

    /** A speaker set up: its id and firmware. */
    public void track(DeviceItem device) {
        Map<String, Object> fields = new HashMap<>();
        if (device != null) {
            fields.put("uuid", device.uuid);
            if (device.devStatus != null) fields.put("firmware", device.devStatus.firmware);
        }
        StatisticManager.getInstance().ReportRecord_now("info", "setup_success", fields);
    }
}
