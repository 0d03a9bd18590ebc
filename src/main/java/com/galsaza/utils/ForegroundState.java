package com.galsaza.utils;

import com.blankj.utilcode.util.AppUtils;

/** Whether the app is in front of the user; a page may switch the answer off while it is shown. */
public class ForegroundState {

    public static boolean enabled = true;

    public static boolean isForeground() {
        return enabled && AppUtils.isAppForeground();
    }
}
