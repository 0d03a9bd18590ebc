package com.galsaza.model.newiheartradio.model;

/** A live-radio category (a genre or a market). */
public class LiveRadioCategory {
    public String id = "";
    public String name = "";
}
