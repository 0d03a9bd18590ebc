package com.galsaza.utils.upgrade;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;

/** Clock times as hh:mm, so "2:0" and "02:00" compare equal. */
public class TimeFormatUtil {
    /** Gives the speaker its silent-upgrade window, from start to end ("2:0", "5:0"). */
    public static void recordTime(DeviceItem device, String start, String end, ResultCallback callback) {
        DeviceUpgradeSender.sendUpgradeTime(device, formatTime(start) + "-" + formatTime(end), callback);
    }

    public static String formatTime(String time) {
        String[] parts = time.trim().split(":");
        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            return String.format(java.util.Locale.US, "%02d:%02d", h, m);
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
