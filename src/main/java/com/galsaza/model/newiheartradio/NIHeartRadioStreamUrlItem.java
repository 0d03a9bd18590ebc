package com.galsaza.model.newiheartradio;

/** A custom station's stream for a track, with the skips the account has left. */
public class NIHeartRadioStreamUrlItem {
    public String streamUrl = "";
    public int daySkipsRemaining;
    public int hourSkipsRemaining;
}
