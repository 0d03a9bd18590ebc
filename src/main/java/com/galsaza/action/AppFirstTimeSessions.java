package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * First-run flags kept in the "app_first_time_shared" preferences: whether the guide has been
 * seen, whether a device was just connected during setup, and whether the upgrade dialog shows by
 * itself.
 */
public class AppFirstTimeSessions {

    private static SharedPreferences preferences() {
        return WAApplication.appInstance.getSharedPreferences("app_first_time_shared", Context.MODE_PRIVATE);
    }

    public static boolean getGuideStatus() {
        return preferences().getBoolean("guide_status", false);
    }

    public static void saveGuideStatus(boolean seen) {
        preferences().edit().putBoolean("guide_status", seen).commit();
    }

    public static boolean getConnectDevice() {
        return preferences().getBoolean("connect_device", false);
    }

    public static void setConnectDevice(boolean connected) {
        preferences().edit().putBoolean("connect_device", connected).commit();
    }

    public static void saveAutoShowUpgradeDlg(boolean show) {
        preferences().edit().putBoolean("auto_show_upgrade_dlg", show).commit();
    }
}
