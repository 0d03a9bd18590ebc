package com.jaltalor.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app key, app secret and sn given to init, kept in the SDK's preferences. */
public class CredentialStore {
    private static CredentialStore instance;
    private final SharedPreferences prefs;

    private CredentialStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("jaltalor_credentials", Context.MODE_PRIVATE);
    }

    public static synchronized CredentialStore getInstance(Context context) {
        if (instance == null) instance = new CredentialStore(context);
        return instance;
    }

    /** The store once init has made it, else null. */
    public static synchronized CredentialStore current() {
        return instance;
    }

    public void setCredentials(String appKey, String appSecret, String sn) {
        prefs.edit().putString("appKey", appKey).putString("appSecret", appSecret).putString("sn", sn).apply();
    }

    public String getAppKey() {
        return prefs.getString("appKey", null);
    }

    public String getAppSecret() {
        return prefs.getString("appSecret", null);
    }

    public String getSn() {
        return prefs.getString("sn", null);
    }
}
