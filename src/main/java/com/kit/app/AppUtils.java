package com.kit.app;

import com.galsaza.app.WAApplication;

/** The app's own facts: whether it runs on a tablet (smallest screen width 600dp or more), and its strings. */
public class AppUtils {
    public static boolean isTablet = WAApplication.appInstance != null
            && WAApplication.appInstance.getResources().getConfiguration().smallestScreenWidthDp >= 600;

    public static String getString(int id) {
        return WAApplication.appInstance.getString(id);
    }
}
