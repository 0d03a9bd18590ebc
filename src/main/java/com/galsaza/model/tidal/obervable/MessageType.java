package com.galsaza.model.tidal.obervable;

/** What a MessageItem reports. */
public enum MessageType {
    Type_New_Tidal_Status,
    Type_iHeartRadio_Login_Status
}
