package com.galsaza.model.newiheartradio.model;

/** A live station found by search, or a custom-radio genre. */
public class IHeartRadioStation {
    public String id = "";
    public String name = "";
    public String description = "";
    public String imageUrl = "";
}
