package com.galsaza.model.newiheartradio;

/** The anonymous session the iHeartRadio web API gives this app on its first visit. */
public class IHeartRadioSignInResult {
    public String profileId = "";
    public String sessionId = "";
}
