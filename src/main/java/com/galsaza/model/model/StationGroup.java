package com.galsaza.model.model;

/** A group of live stations (ranking, a province, network stations); a header only labels the list. */
public class StationGroup extends StationItem2 {
    public boolean isHeader;
}
