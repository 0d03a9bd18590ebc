package com.galsaza.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/** Whether the lock screen is on and whether the app may draw over other apps for it (kept). */
public class LockScreenManager {

    private static final LockScreenManager instance = new LockScreenManager();

    public static LockScreenManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences("lock_screen", Context.MODE_PRIVATE);
    }

    public boolean isOverlayGranted() {
        return prefs().getBoolean("overlay_granted", false);
    }

    public void setOverlayGranted(boolean granted) {
        prefs().edit().putBoolean("overlay_granted", granted).apply();
    }

    public void setLockScreenOn(boolean on) {
        prefs().edit().putBoolean("lock_screen_on", on).apply();
    }
}
