package com.galsaza.model.deezer;

import java.util.List;

/** The list part of a Deezer entry: its items and where the next page is. */
public class DeezerEntryContent {
    public List<DeezerEntry> items;
    public Paging paging;

    public static class Paging {
        public String next;
    }
}
