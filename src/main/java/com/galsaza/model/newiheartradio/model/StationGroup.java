package com.galsaza.model.newiheartradio.model;

import java.util.List;

/** A "Perfect For" activity: its title, cover and station categories. */
public class StationGroup {
    public String id = "";
    public String title = "";
    public String imageUrl = "";
    public List<StationCategory> categories;
}
