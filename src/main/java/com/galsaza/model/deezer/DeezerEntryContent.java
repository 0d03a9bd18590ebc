package com.galsaza.model.deezer;

import java.util.List;

/** The list part of a Deezer entry: its items, the entry of the next page and the page size. */
public class DeezerEntryContent {
    public List<DeezerEntry> items;
    public DeezerEntry next;
    public Paging paging;

    public static class Paging {
        public int pageSize;
    }
}
