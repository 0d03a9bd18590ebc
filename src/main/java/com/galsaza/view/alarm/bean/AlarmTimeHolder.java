package com.galsaza.view.alarm.bean;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The hour and minute picked for an alarm, in the phone's time zone. */
public class AlarmTimeHolder {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String hour = "0";
    private String minute = "0";

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    /**
     * The next time the picked hour and minute come, counted from the speaker's clock (its
     * "date time"; the phone's clock when the speaker gave none), as UTC "yyyy-MM-dd HH:mm:ss".
     */
    public String toUtcTime(Context context, String deviceTime) {
        SimpleDateFormat local = new SimpleDateFormat(FORMAT, Locale.US);
        Date now = new Date();
        try {
            if (deviceTime != null && !deviceTime.trim().isEmpty()) now = local.parse(deviceTime.trim());
        } catch (ParseException e) {
            now = new Date();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        c.set(Calendar.MINUTE, Integer.parseInt(minute));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTime().before(now)) c.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat utc = new SimpleDateFormat(FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(c.getTime());
    }
}
