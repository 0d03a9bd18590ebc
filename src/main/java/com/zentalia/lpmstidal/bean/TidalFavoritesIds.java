/*
 * Holds four id lists, one each for favourite playlists, artists, albums and tracks, exposed
 * through getters only; a list that was never filled is null.
 */
package com.zentalia.lpmstidal.bean;

import java.util.List;

/** The ids of the account's favourites, by kind. */
public class TidalFavoritesIds {
    private List<String> PLAYLIST;
    private List<String> ARTIST;
    private List<String> ALBUM;
    private List<String> TRACK;

    public List<String> getPLAYLIST() { return PLAYLIST; }
    public List<String> getARTIST() { return ARTIST; }
    public List<String> getALBUM() { return ALBUM; }
    public List<String> getTRACK() { return TRACK; }
}
