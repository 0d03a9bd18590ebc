package com.galsaza.utils.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.galsaza.R;

/** Fits a page under the translucent status bar. */
public class ThemeUtils {

    /**
     * With fitStatusBar set, the view's top padding grows by the status bar's height, once per
     * view, so its header is not drawn under the bar.
     */
    public static void applyTheme(View view, boolean fitStatusBar) {
        if (view == null || !fitStatusBar || Boolean.TRUE.equals(view.getTag(R.id.activity_container))) {
            return;
        }
        Resources res = view.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        view.setTag(R.id.activity_container, Boolean.TRUE);
    }

    /** Colours the activity's status bar with color; with fitStatusBar the page also fits under it. */
    public static void applyToActivity(Activity activity, boolean fitStatusBar, int color) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(color);
        if (fitStatusBar) {
            applyTheme(activity.findViewById(android.R.id.content), true);
        }
    }
}
