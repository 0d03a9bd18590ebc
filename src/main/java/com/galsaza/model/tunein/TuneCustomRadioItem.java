package com.galsaza.model.tunein;

/** A stream URL the user bookmarked on the custom URL page, with its name and its edit-mode marks. */
public class TuneCustomRadioItem {
    public String name;
    public String link;
    public boolean bEdit;
    public boolean bChecked;
}
