package com.galsaza.action.firmware;

import android.content.Context;

import com.galsaza.app.WAApplication;

/** The firmware version a speaker was last brought up to, kept in the app's preferences. */
public class FirmwareVersions {

    public static void saveFirmware(String firmware) {
        WAApplication.appInstance.getSharedPreferences("firmware_versions", Context.MODE_PRIVATE)
                .edit().putString("firmware", firmware).apply();
    }
}
