package com.galsaza.model.rhapsody;

/** A paragraph of an editorial post: its kind and text. */
public class Content {
    public String type = "";
    public String text = "";
}
