package com.musicsdk.config;

import android.content.Context;
import android.content.res.Resources;

import com.zentalia.baseui.MusicHost;

/** The player the pages hand lists to, its mode and what it plays now, and the app's resources. */
public class MusicConfig {
    public static MusicHost player;
    public static boolean isRemoteMode;
    public static boolean isLocalMode;
    public static Context context;
    public static Resources resources;
    public static String mediaSource = "";
    public static String currentTrackId = "";
    public static String playState = "";
    /** The play-all/preset row over a list of tracks is left out. */
    public static boolean tracksHeaderHidden;

    public static String getString(int resId) {
        return resources.getString(resId);
    }
}
