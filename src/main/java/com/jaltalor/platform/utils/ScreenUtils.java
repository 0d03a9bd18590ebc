package com.jaltalor.platform.utils;

import android.content.Context;

/** The screen's size in pixels. */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
