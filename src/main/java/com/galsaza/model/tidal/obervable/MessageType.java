package com.galsaza.model.tidal.obervable;

/** What a MessageItem reports. */
public enum MessageType {
    Type_New_Tidal_Status,
    /** the speaker's Deezer account signed in (success) or out */
    Type_Deezer_Login_Status,
    Type_iHeartRadio_Login_Status,
    /** the speaker's Napster (Rhapsody) account signed in (loggedIn) or out */
    Type_Napster_Login_Status,
    /** the same for the AldiLife variant */
    Type_AldiLife_Login_Status,
    /** the speaker's Napster account is playing somewhere else */
    Type_Napster_Account_Is_In_Use_In_Another_Location,
    /** My Music's playlists, artists, albums or tracks changed (a favourite added or removed) */
    Type_My_Music_Playlists,
    Type_My_Music_Artist,
    Type_My_Music_Album,
    Type_My_Music_Tracks
}
