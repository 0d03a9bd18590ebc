package com.galsaza.model.newiheartradio;

/** The iHeartRadio account signed in on a speaker, as the speaker reports it ("not login" in msg when none). */
public class NIHeartRadioGetUserInfoItem {
    public String msg = "";
    public String name = "";
    public String profileId = "";
    public String sessionId = "";
    public String customRadio = "";
}
