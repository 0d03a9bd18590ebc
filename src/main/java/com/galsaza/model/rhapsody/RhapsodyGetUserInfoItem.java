package com.galsaza.model.rhapsody;

/** The Napster (Rhapsody) account signed in on a speaker, as the speaker reports it ("not login" in msg when none). */
public class RhapsodyGetUserInfoItem {
    public String msg = "";
    public String username = "";
}
