package com.galsaza.model.tidal;

/** The speaker's answer to a Tidal sign-in or sign-out. */
public class TiDalLoginBaseItem {
    public String msg = "";
}
