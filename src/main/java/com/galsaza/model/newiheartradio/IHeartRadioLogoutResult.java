package com.galsaza.model.newiheartradio;

/** The speaker's answer to signing out of iHeartRadio: msg "ok" once no account is signed in. */
public class IHeartRadioLogoutResult {
    public String msg = "";
}
