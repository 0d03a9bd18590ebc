package com.musicsdk.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;

/** The pages' waiting dialog (the app's, closed again after the timeout) and delayed work on the main thread. */
public class SearchCancelHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void setLoading(Activity activity, boolean show, long timeout, String message) {
        if (timeout > 0) {
            WAApplication.appInstance.showLoading(activity, show, message, timeout);
        } else {
            WAApplication.appInstance.showLoading(activity, show, message);
        }
    }

    public static void runOnUiThread(Runnable task) {
        MAIN.post(task);
    }

    public static void runDelayed(Runnable task, long delay) {
        MAIN.postDelayed(task, delay);
    }
}
