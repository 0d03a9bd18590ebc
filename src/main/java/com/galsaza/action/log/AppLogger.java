/*
 * Writes the app's log lines to the Android log: log and debug both go out at debug level, while
 * info, logWarn and error use their own levels. Each message is turned to text first, so a null
 * message prints as "null".
 */
package com.galsaza.action.log;

import android.util.Log;

/** The app's log: each line goes to the Android log under the given tag. */
public class AppLogger {

    /**
     * The tag used by the one-argument forms of log and debug.
     */
    private static final String DEFAULT_TAG = "APP";

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
