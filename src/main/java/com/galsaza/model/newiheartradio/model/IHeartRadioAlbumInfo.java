package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.AlbumInfo;

/** An iHeartRadio station or show; presetSearchUrl is the address its queue is found again by. */
public class IHeartRadioAlbumInfo extends AlbumInfo {
    public String presetSearchUrl = "";
    /** "LIVE" for a live station; custom (artist, track) stations otherwise. */
    public String stationType = "";
    /** The station's id at iHeartRadio (favourites, stream skips). */
    public String featuredStationId = "";
    /** 3 when the station allows no skipping. */
    public int skiplimit;
}
