package com.galsaza.model.rhapsody;

/** A row of My Music's menu. */
public class RhapsodyMusicItem {
    public String title = "";
}
