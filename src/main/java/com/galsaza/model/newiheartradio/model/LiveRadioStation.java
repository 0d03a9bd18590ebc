package com.galsaza.model.newiheartradio.model;

/** A live station of a category. */
public class LiveRadioStation {
    public String id = "";
    public String name = "";
    public String type = "";
    public String description = "";
    public String imageUrl = "";
}
