package com.galsaza.model.newiheartradio.model;

import java.util.List;

/** One category of a "Perfect For" activity and its stations. */
public class StationCategory {
    public String name = "";
    public List<StationItem> stations;
}
