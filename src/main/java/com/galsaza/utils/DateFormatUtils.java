package com.galsaza.utils;

import android.content.res.Resources;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates and durations as the Qobuz pages show them. */
public class DateFormatUtils {

    /** A release date (yyyy-MM-dd, or seconds since 1970) in the app's language, e.g. "May 1, 2024". */
    public static String format(String date, Resources resources) {
        if (date == null || date.isEmpty()) return "";
        Locale locale = resources.getConfiguration().getLocales().get(0);
        Date parsed;
        try {
            parsed = date.matches("\\d+") ? new Date(Long.parseLong(date) * 1000)
                    : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return date;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(parsed);
    }

    /** A duration in seconds as h:mm:ss, or m:ss under an hour. */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
