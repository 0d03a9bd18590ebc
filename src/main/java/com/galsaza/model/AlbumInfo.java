package com.galsaza.model;

import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import java.io.Serializable;

/** A track or station as a source lists it or the speaker plays it. Each source extends it. */
public class AlbumInfo extends SortModel implements Serializable {

    public String title = "";
    public String artist = "";
    public String album = "";
    public String albumArtURI = "";
    public String playUri = "";
    public String creator = "";
    /** The source the item comes from, as the speaker names it ("TuneIn", "iHeartRadio", ...). */
    public String sourceType = "";
    public String source = "";
    public String track = "";
    /** A radio show's second line (TuneIn). */
    public String subtitle = "";
    public String searchUrl = "";
    /** The queue or preset name the item was played from. */
    public String subid = "";
    public String AlbumId = "";
    public String SongID = "";
    public String tuneIn_songid;
    /** "1" when the station is among the user's favourites, else "0". */
    public String isFollowing;
    /** "1" for a live station. */
    public String isLive;
    public long song_id;
    public long album_id;
    public long Singer_ID;
    /** How many times the item was picked (QQ FM shows). */
    public int pick_count;
    /** Length in seconds. */
    public long duration;
    /** The stream's quality level, as the source numbers it. */
    public int quality;
    /** The preset slot (from 1) the item sits in. */
    public int presetIndex;
    /** 0 while the item's more-button shows its normal state. */
    public int iMoreStatus;
    /** Set for a track of a free, ad-supported plan. */
    public boolean freemium;
    /** The account a cloud source's track is queued under (PlayService.prepareAlbumInfo); null for none. */
    public String userID;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** A media server's track as the app's track. */
    public static AlbumInfo convertFromItem(org.teleal.cling.support.model.item.Item item) {
        AlbumInfo info = new AlbumInfo();
        if (item == null) return info;
        info.title = item.o();
        info.artist = item.getArtist();
        info.album = item.getAlbum();
        info.albumArtURI = item.getAlbumArtUri();
        info.playUri = item.getResource();
        return info;
    }

    /** A play-list entry (a media server's browsed track, a service's track) as the app's track. */
    public static AlbumInfo convertFromItem(com.zentalia.lpmdpkit.bean.LPPlayItem item) {
        AlbumInfo info = new AlbumInfo();
        if (item == null) return info;
        info.title = item.getTrackName();
        info.artist = item.getTrackArtist();
        info.album = item.getAlbumName();
        info.albumArtURI = item.getTrackImage();
        info.playUri = item.getTrackUrl();
        return info;
    }

    public String getSourceType() {
        return sourceType;
    }

    public boolean isFreemium() {
        return freemium;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Takes over the metadata of another item. */
    public void parse(AlbumInfo other) {
        if (other == null) return;
        title = other.title;
        artist = other.artist;
        album = other.album;
        albumArtURI = other.albumArtURI;
        playUri = other.playUri;
        creator = other.creator;
        sourceType = other.sourceType;
        source = other.source;
        track = other.track;
        searchUrl = other.searchUrl;
        subid = other.subid;
        song_id = other.song_id;
        album_id = other.album_id;
        duration = other.duration;
        quality = other.quality;
    }
}
