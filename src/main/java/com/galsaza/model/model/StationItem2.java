package com.galsaza.model.model;

/** An entry of QingTing's main lists (a station group or a program category). */
public class StationItem2 {
    public int id;
    public String title;
}
