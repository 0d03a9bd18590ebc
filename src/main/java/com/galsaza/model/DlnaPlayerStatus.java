package com.galsaza.model;

/** A track's position and length as the play views show them ("03:10", "1:02:05") and read them back. */
public class DlnaPlayerStatus {

    /** The position, seconds into the track. */
    public static String getTimeTick(long seconds) {
        return format(seconds);
    }

    /** The track's length in seconds. */
    public static String getTimeTotal(long seconds) {
        return format(seconds);
    }

    /** Seconds from "mm:ss" or "h:mm:ss"; 0 for text that is no time. */
    public static long fromTimeString(String text) {
        long seconds = 0;
        for (String part : text.trim().split(":")) {
            try {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return seconds;
    }

    private static String format(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
