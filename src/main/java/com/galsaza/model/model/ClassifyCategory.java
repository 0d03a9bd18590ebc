package com.galsaza.model.model;

/** A category of on-demand programs. */
public class ClassifyCategory extends StationItem2 {
    public String name;
}
