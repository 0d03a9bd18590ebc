package com.galsaza.action.lpmslib.newtidal.bean;

/** A Tidal play error the speaker reports: its title and message. */
public class NewTidalPlayErrorInfo {
    public String title;
    public String message;
}
