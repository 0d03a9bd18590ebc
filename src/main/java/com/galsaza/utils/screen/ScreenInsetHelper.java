package com.galsaza.utils.screen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/** The screen's display cutout (notch) of an activity's window, which the play views leave free. */
public class ScreenInsetHelper {

    /** The cutout's height at the top and its bounding box. */
    public static class ScreenInsetInfo {
        private final int insetHeight;
        private final Rect insetRect;

        ScreenInsetInfo(int insetHeight, Rect insetRect) {
            this.insetHeight = insetHeight;
            this.insetRect = insetRect;
        }

        public int getInsetHeight() {
            return insetHeight;
        }

        public Rect getInsetRect() {
            return insetRect;
        }
    }

    private final Activity activity;

    public ScreenInsetHelper(Activity activity) {
        this.activity = activity;
    }

    /** Null when the window has no cutout (or is not shown yet). */
    public ScreenInsetInfo getInsetInfo() {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null || cutout.getBoundingRects().isEmpty()) return null;
        return new ScreenInsetInfo(cutout.getSafeInsetTop(), cutout.getBoundingRects().get(0));
    }
}
