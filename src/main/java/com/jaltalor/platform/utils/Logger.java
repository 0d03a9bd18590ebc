/*
 * Writes to Android's log under the caller's tag, joining the message parts with single spaces.
 * Debug lines appear only while debug or verbose is set, while info, warnings and errors are
 * written whatever the flags say.
 */
package com.jaltalor.platform.utils;

import android.util.Log;

/** The SDK's log: debug lines only while debug is on; warnings and errors always. */
public class Logger {
    /**
     * Volatile so that a flag set on one thread is seen by logging calls on any other.
     */
    private static volatile boolean debug;
    private static volatile boolean verbose;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setVerbose(boolean on) {
        verbose = on;
    }

    public static void debug(String tag, Object... parts) {
        if (debug || verbose) Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            // A space goes only between parts; each part is appended as String.valueOf would show
            // it, so ("a", 3, null) gives "a 3 null".
            if (sb.length() > 0) sb.append(' ');
            sb.append(p);
        }
        return sb.toString();
    }
}
