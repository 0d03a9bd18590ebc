package com.kit.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.galsaza.app.WAApplication;
import com.zentalia.wiimu.common.CommonUtils;

/**
 * The shared loading indicator over a page while a request runs, shown and hidden from any thread;
 * work moved onto the main thread; repeated taps told apart; the status bar's height.
 */
public class ThreadUtils {

    /** Shows the loading indicator over the activity for at most timeoutMs. */
    public static void showLoading(Activity activity, long timeoutMs) {
        WAApplication.appInstance.showLoading(activity, timeoutMs, null);
    }

    public static void hideLoading(Activity activity) {
        WAApplication.appInstance.showLoading(activity, false, null);
    }

    /** Runs the task on the main thread: at once when called there, else posted to it. */
    public static void runOnMainThread(Runnable task) {
        CommonUtils.runOnUiThread(task);
    }

    private static long lastClick;

    /** Whether this tap follows the last one within intervalMs (a tap that is not fast counts as the last one). */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < intervalMs) return true;
        lastClick = now;
        return false;
    }

    public static int getStatusBarHeight() {
        android.content.res.Resources res = WAApplication.appInstance.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
