package com.musicsource.config;

import android.content.res.Resources;

import com.zentalia.baseui.PageNavigator;

/** Settings the music-source pages share: the app's resources, the page navigator, the page padding. */
public class GlobalConfig {
    public static Resources resources;
    public static PageNavigator pageNavigator;
    public static boolean skipTopPadding;
    /** The source the speaker plays now, as the pages that started it name it. */
    public static String currentSource = "";

    public static String getString(int resId) {
        return resources.getString(resId);
    }
}
