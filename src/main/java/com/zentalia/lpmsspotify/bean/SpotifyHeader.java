package com.zentalia.lpmsspotify.bean;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;

/** A Spotify list's header: the address of its next page, and whether a search found it. */
public class SpotifyHeader extends LPPlayHeader {
    private String next;
    private boolean searchResult;

    public String getNext() { return next; }
    public void setNext(String next) { this.next = next; }
    public boolean isSearchResult() { return searchResult; }
    public void setSearchResult(boolean searchResult) { this.searchResult = searchResult; }
}
