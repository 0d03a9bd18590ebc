package com.zentalia.amazonmusic_library.utils;

/** Amazon Music state shared by its pages: the name of the playlist the speaker plays. */
public class AMGlobals {
    public static String currentPlaylistName = "";
    /** what the pages ask of the app: messages, dialogs, sign-out, need-to-buy */
    public static AMLoginHelper loginHelper = new AMLoginHelper();
    public static boolean playAllDisabled;
    /** whether Amazon Music was opened from the play view rather than the source menu */
    public static boolean fromPlayView;
}
