package com.jaltalor.platform.utils;

import java.util.Locale;

/** Counts (10000 and up in 万) and durations (seconds as m:ss). */
public class FormatUtils {
    public static String format(long count) {
        if (count < 10000) return String.valueOf(count);
        return String.format(Locale.ROOT, "%.1f万", count / 10000f);
    }

    public static String format(int seconds) {
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
