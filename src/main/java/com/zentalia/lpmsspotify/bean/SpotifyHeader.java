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

    /** A copy of the header (the play action changes its title and ids). */
    public SpotifyHeader cloneHeader() {
        SpotifyHeader copy = new SpotifyHeader();
        copy.setNext(getNext());
        copy.setSearchResult(isSearchResult());
        copy.setHeadTitle(getHeadTitle());
        copy.setHeadId(getHeadId());
        copy.setMediaSource(getMediaSource());
        copy.setMediaType(getMediaType());
        copy.setSearchUrl(getSearchUrl());
        copy.setQuality(getQuality());
        copy.setImageUrl(getImageUrl());
        copy.setTotalTracks(getTotalTracks());
        copy.setPerPage(getPerPage());
        copy.setHeadType(getHeadType());
        return copy;
    }
}
