package com.galsaza.model;

/** A search the user asked for: the keyword typed or picked from the history. */
public class SearchEvent {
    public String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }
}
