package com.kit.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;

/** The shared loading indicator over a page while a request runs, shown and hidden from any thread. */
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
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
