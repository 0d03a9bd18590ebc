package com.galsaza.model.local_music;

/** A music source the content settings can show on, or hide from, the source menu. */
public class MainItem {
    public int Key;
    public String Name = "";
    public int icon_ID;
    public boolean bOpen = true;
}
