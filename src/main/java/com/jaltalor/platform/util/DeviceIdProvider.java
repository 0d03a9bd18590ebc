/*
 * Returns a random 32-hex-character id, generated on the first call and read back from private
 * preferences afterwards.
 */
package com.jaltalor.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A device id made once and kept in the SDK's preferences. */
public class DeviceIdProvider {
    /**
     * Synchronized so two first calls in one process cannot each make and store a different id.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("jaltalor_device", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
