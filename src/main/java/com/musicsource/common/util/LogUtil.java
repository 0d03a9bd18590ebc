package com.musicsource.common.util;

import android.util.Log;

/** Debug logging of the music-source pages. */
public class LogUtil {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
