package com.zentalia.tuneIn.utils;

/** What the TuneIn pages share: the account, the page ids and what is playing. */
public class TuneInState {
    public static String accountId = "";
    public static boolean accountNotifyEnabled = true;
    public static boolean isReady;
    public static String currentSongId = "";
    public static String playStatus = "STOPPED";
    public static String playingGuideId = "";
    public static int currentPageId;
    public static int hiddenViewId;
    public static int accountType = -1;
    public static int sourceId = -1;
}
