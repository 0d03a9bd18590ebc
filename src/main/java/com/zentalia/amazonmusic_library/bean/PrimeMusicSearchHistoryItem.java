package com.zentalia.amazonmusic_library.bean;

/** One past Amazon Music search: its words, when, and which kind of search it was. */
public class PrimeMusicSearchHistoryItem {
    public String searchKey = "";
    public long searchDate;
    public String searchType = "";

    @Override
    public boolean equals(Object o) {
        return o instanceof PrimeMusicSearchHistoryItem && searchKey.equals(((PrimeMusicSearchHistoryItem) o).searchKey)
                && searchType.equals(((PrimeMusicSearchHistoryItem) o).searchType);
    }

    @Override
    public int hashCode() {
        return searchKey.hashCode() * 31 + searchType.hashCode();
    }
}
