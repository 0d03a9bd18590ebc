package com.jaltalor.platform.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jaltalor.platform.config.AppSettings;

/** Sizes and drawables of the SDK's application. */
public class DensityUtils {
    public static int dpToPx(float dp) {
        return Math.round(dp * AppSettings.getContext().getResources().getDisplayMetrics().density);
    }

    /** A drawable with its bounds set to its own size, ready for setCompoundDrawables. */
    public static Drawable getDrawable(int resId) {
        Drawable d = AppSettings.getContext().getResources().getDrawable(resId, null);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    /** Tablets and TVs: the smallest side is 600dp or more. */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
