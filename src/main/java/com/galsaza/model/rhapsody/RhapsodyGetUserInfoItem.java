package com.galsaza.model.rhapsody;

import com.google.gson.annotations.SerializedName;

/** The Napster (Rhapsody) account signed in on a speaker, as the speaker reports it ("not login" in msg when none). */
public class RhapsodyGetUserInfoItem {
    public String msg = "";
    @SerializedName(value = "username", alternate = {"Login_username"})
    public String username = "";
    /** the password the login page last signed in with (kept on the phone only) */
    public transient String passwd = "";
    /** the token the service gave the speaker for the account's own calls */
    public String access_token = "";
    /** the subscription's state as the service reports it (e.g. ACTIVE, EXPIRED) */
    public String state = "";
    public boolean isSuspended;
}
