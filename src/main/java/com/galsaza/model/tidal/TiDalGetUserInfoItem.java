package com.galsaza.model.tidal;

/** The Tidal account signed in on a speaker. */
public class TiDalGetUserInfoItem {
    public String username = "";
}
