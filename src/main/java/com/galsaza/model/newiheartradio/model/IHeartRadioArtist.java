package com.galsaza.model.newiheartradio.model;

/** An artist found by search. */
public class IHeartRadioArtist {
    public String id = "";
    public String name = "";
    public String imageUrl = "";
}
