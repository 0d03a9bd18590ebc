/*
 * Thin helpers for info-level logging and short toasts.
 */
package com.musicsdk.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/** Log lines and short messages on screen. */
public class MessageUtil {
    public static void log(String tag, String message) {
        // String.valueOf turns a null message into "null".
        Log.i(tag, String.valueOf(message));
    }

    public static void toast(Context context, String message) {
        // A null context shows nothing.
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
