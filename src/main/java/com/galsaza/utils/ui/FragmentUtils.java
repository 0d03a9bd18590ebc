package com.galsaza.utils.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** Fits pages under the status bar and colours the bar. */
public class FragmentUtils {

    /** With fit set, the view's top padding grows by the status bar's height. */
    public static void fitStatusBar(View view, boolean fit) {
        if (view == null || !fit) {
            return;
        }
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setStatusBarColor(Activity activity, boolean enabled, int color) {
        if (activity == null || !enabled) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
    }

    /** A page hosted in its own activity (the play view sliding up) fills the whole window. */
    public static void adjustWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
