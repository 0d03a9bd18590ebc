/*
 * Small static helpers for the pages: one closes an activity's soft keyboard, the other runs a
 * task on the main thread, inline when already there and posted to one shared handler otherwise.
 */
package com.musicsdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** The pages' UI helpers: the keyboard closed, work run on the main thread. */
public class UiUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void hideSoftInput(Activity activity) {
        // Without an activity or a focused view there is no window token to close the keyboard
        // against, so nothing happens.
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void runOnUi(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else MAIN.post(task);
    }
}
