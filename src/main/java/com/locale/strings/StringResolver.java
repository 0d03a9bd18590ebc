package com.locale.strings;

import com.galsaza.app.WAApplication;

/** The app's string resources by id, in the current language. */
public class StringResolver {
    public static String getString(int resId) {
        return WAApplication.appInstance.getString(resId);
    }
}
