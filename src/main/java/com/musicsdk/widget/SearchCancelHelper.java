package com.musicsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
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

    /** Closes the soft keyboard; true when it was open. */
    public static boolean hideKeyboard(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) return false;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /** Closes the waiting dialog. */
    public static void cancel(Activity activity) {
        setLoading(activity, false, 0, "");
    }
}
