package com.jaltalor.platform.common.utils;

import android.app.Activity;
import android.view.View;

/** The status bar's icons: dark on a light page, light otherwise. */
public class StatusBarCompat {
    public static void renderStatusBarTheme(Activity activity, boolean darkIcons) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
