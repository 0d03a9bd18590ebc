package com.galsaza.action.firmware;

import android.content.Context;

import com.galsaza.app.WAApplication;

/** The firmware version a speaker was last brought up to, kept in the app's preferences. */
public class FirmwareVersions {

    public static void saveFirmware(String firmware) {
        WAApplication.appInstance.getSharedPreferences("firmware_versions", Context.MODE_PRIVATE)
                .edit().putString("firmware", firmware).apply();
    }

    /** The speaker's firmware version as a settings page shows it. */
    public static String toDisplayVersion(String firmware) {
        return firmware == null ? "" : firmware.trim();
    }

    /** The version number in a speaker's firmware name ("Acme.3.6.6923" gives "3.6.6923"). */
    public static String parseVersion(String firmware) {
        if (firmware == null) return "";
        int i = 0;
        while (i < firmware.length() && !Character.isDigit(firmware.charAt(i))) i++;
        return firmware.substring(i);
    }
}
