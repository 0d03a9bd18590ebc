package com.jaltalor.platform.sdk.category;

/** A category of the catalogue. */
public class Category {
    public final long id;
    public final String name;

    public Category(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
