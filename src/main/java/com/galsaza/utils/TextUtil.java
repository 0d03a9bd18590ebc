package com.galsaza.utils;

import android.util.Patterns;
import android.webkit.URLUtil;

/** Checks on typed text. */
public class TextUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** An http(s) URL with a host. */
    public static boolean isValidUrl(String url) {
        return !isEmpty(url) && URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
