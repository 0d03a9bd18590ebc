/*
 * Reads the screen height from the given context's display metrics, and turns dp into pixels using
 * the application's display density.
 */
package com.galsaza.utils;

import android.content.Context;

import com.galsaza.app.WAApplication;

/** The screen's height and dp-to-pixel sizes. */
public class ScreenUtils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(int dp) {
        // Rounds to the nearest pixel, so 10 dp at density 2.75 gives 27.5, which becomes 28.
        return Math.round(dp * WAApplication.appInstance.getResources().getDisplayMetrics().density);
    }
}
