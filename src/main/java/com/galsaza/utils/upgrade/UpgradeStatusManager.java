package com.galsaza.utils.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/** The silent-upgrade window chosen for each speaker, kept on the phone by the speaker's uuid. */
public class UpgradeStatusManager {
    private static final UpgradeStatusManager INSTANCE = new UpgradeStatusManager();

    public static UpgradeStatusManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences("silence_upgrade", Context.MODE_PRIVATE);
    }

    public void saveUpgradeTime(String time, String uuid) {
        prefs().edit().putString(uuid, time).apply();
    }
}
