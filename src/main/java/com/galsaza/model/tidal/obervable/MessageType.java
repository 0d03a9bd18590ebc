package com.galsaza.model.tidal.obervable;

/** What a MessageItem reports. */
public enum MessageType {
    Type_New_Tidal_Status,
    /** the speaker's Deezer account signed in (success) or out */
    Type_Deezer_Login_Status,
    Type_iHeartRadio_Login_Status
}
