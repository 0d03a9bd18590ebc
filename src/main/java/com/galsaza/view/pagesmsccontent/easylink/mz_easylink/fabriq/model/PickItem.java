package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model;

/** A name to pick in a list dialog, and whether it is the one picked. */
public class PickItem {
    public String name;
    public boolean picked;

    public PickItem(String name, boolean picked) {
        this.name = name;
        this.picked = picked;
    }
}
