package com.galsaza.view.pagesmsccontent.searchdata.bean;

/** One past search: the album found, its artist and cover. Stored as JSON in the history. */
public class SearchHistoryItem {
    public String id;
    public String album;
    public String singer;
    public String cover;

    @Override
    public String toString() {
        return singer == null || singer.isEmpty() ? album : album + " - " + singer;
    }
}
