package com.galsaza.model.newiheartradio.model;

/** A For You or custom-station entry: a live station, an artist station or a link ("type"); category "CR" for custom radio, "LR" for live. */
public class IHeartRadioItem {
    public String id = "";
    public String name = "";
    public String type = "";
    public String category = "";
    public String artistName = "";
    public String link = "";
    public String imageUrl = "";
}
