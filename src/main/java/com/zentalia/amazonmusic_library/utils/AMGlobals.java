package com.zentalia.amazonmusic_library.utils;

/** Amazon Music state shared by its pages: the name of the playlist the speaker plays. */
public class AMGlobals {
    public static String currentPlaylistName = "";
}
