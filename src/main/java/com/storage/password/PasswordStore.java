package com.storage.password;

import android.content.Context;
import android.content.SharedPreferences;

/** The Wi-Fi passwords the user has entered during setup, kept on the phone by network name. */
public class PasswordStore {

    private final SharedPreferences prefs;

    public PasswordStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("wifi_passwords", Context.MODE_PRIVATE);
    }

    /** The password saved for the network, or "". */
    public String getPassword(String ssid) {
        return prefs.getString(ssid, "");
    }

    public void savePassword(String ssid, String password) {
        prefs.edit().putString(ssid, password).apply();
    }
}
