package com.metrics.data.tracker;

import com.zentalia.statisticslibrary.StatisticManager;

import java.util.HashMap;
import java.util.Map;

/** Sends which setup buttons were pressed to the statistics service. */
public class ClickTracker {

    public static final ClickTracker instance = new ClickTracker();

    /** A press of the button with this id. */
    public void trackClick(String buttonId) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("button", buttonId);
        StatisticManager.getInstance().ReportRecord_now("info", "setup_click", fields);
    }
}
