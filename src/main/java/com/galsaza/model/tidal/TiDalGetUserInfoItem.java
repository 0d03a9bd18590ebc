package com.galsaza.model.tidal;

/** The Tidal account signed in on a speaker. */
public class TiDalGetUserInfoItem {
    public String username = "";
    public String userId = "";
    /** "Auto_Define" when the speaker is signed in. */
    public String msg = "";
    /** The session the requests to the service carry. */
    public String sessionId = "";
    public String picture = "";
}
