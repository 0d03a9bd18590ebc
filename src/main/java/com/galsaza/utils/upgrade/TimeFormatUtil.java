package com.galsaza.utils.upgrade;

/** Clock times as hh:mm, so "2:0" and "02:00" compare equal. */
public class TimeFormatUtil {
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
