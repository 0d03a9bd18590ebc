/* Replacement for the vendor statistics library's event names (the library is not served). */
package com.zentalia.statisticslibrary.utils;

public class ReportActionType {
    /** Which music service a speaker plays from, with its sign-in state. */
    public static final String MUSIC_SERVICE = "MusicService";
}
