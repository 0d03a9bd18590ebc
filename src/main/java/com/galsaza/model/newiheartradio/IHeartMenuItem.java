package com.galsaza.model.newiheartradio;

/** A row of the iHeartRadio main page's slide-out menu. */
public class IHeartMenuItem {
    public String title = "";
    public boolean selected;
}
