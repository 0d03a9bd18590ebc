package com.galsaza.model.newiheartradio.model;

/** A podcast category. */
public class IHeartCategory {
    public String id = "";
    public String name = "";
}
