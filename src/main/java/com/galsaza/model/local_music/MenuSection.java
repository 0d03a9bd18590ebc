package com.galsaza.model.local_music;

import java.util.ArrayList;
import java.util.List;

/** A titled group of rows in the content settings. */
public class MenuSection {
    public int sectionType;
    public boolean visible;
    public String title = "";
    public List<MainItem> items = new ArrayList<>();
}
