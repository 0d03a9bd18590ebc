package com.galsaza.model.newiheartradio.model;

import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.model.AlbumInfo;

/**
 * An iHeartRadio station or show; presetSearchUrl is the address its queue is found again by.
 * The convert methods make one from a page's item, keeping that item in the field of its kind.
 */
public class IHeartRadioAlbumInfo extends AlbumInfo {
    public String presetSearchUrl = "";
    public String presetName = "";
    /** "LIVE" for a live station; custom (artist, track) stations otherwise. */
    public String stationType = "";
    /** The station's id at iHeartRadio (favourites, stream skips). */
    public String featuredStationId = "";
    /** 3 when the station allows no skipping. */
    public int skiplimit;
    /** The podcast an episode belongs to. */
    public String StationID = "";

    public IHeartRadioItem ForYouItem;
    public IHeartRadioItem CustomRadioItem;
    public StationItem StationItem;
    public LiveRadioStation LiveRadioItem;
    public IHeartRadioStation SearchStationItem;
    public IHeartRadioArtist SearchArtistItem;
    public IHeartRadioSong SearchSongItem;
    public IHeartRadioPodcast SearchPodcastItem;

    private static IHeartRadioAlbumInfo of(String id, String name, String image, String type, String urlFormat) {
        IHeartRadioAlbumInfo info = new IHeartRadioAlbumInfo();
        info.title = name;
        info.albumArtURI = image;
        info.presetName = name;
        info.stationType = type;
        info.featuredStationId = id;
        info.sourceType = "iHeartRadio";
        info.presetSearchUrl = String.format(urlFormat, id);
        return info;
    }

    /** A For You or custom-radio entry (an artist station unless its type says live). */
    public static IHeartRadioAlbumInfo convert(IHeartRadioItem item) {
        boolean live = item.type.toUpperCase().contains("LIVE");
        IHeartRadioAlbumInfo info = of(item.id, item.name, item.imageUrl, live ? "LIVE" : "CUSTOM",
                live ? IHeartRadioUrls.getLiveUrl() : IHeartRadioUrls.getArtistUrl());
        info.artist = item.artistName;
        info.ForYouItem = item;
        info.CustomRadioItem = item;
        return info;
    }

    /** A "Perfect For" station, for the speaker uuid. */
    public static IHeartRadioAlbumInfo convert(StationItem item, String uuid) {
        boolean live = item.type.toLowerCase().contains("live");
        IHeartRadioAlbumInfo info = of(item.id, item.name, item.imageUrl, live ? "LIVE" : "CUSTOM",
                live ? IHeartRadioUrls.getLiveUrl() : IHeartRadioUrls.getFeaturedSearchUrl());
        info.StationItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(LiveRadioStation station) {
        IHeartRadioAlbumInfo info = of(station.id, station.name, station.imageUrl, "LIVE", IHeartRadioUrls.getLiveUrl());
        info.LiveRadioItem = station;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(IHeartRadioStation station) {
        IHeartRadioAlbumInfo info = of(station.id, station.name, station.imageUrl, "LIVE", IHeartRadioUrls.getLiveUrl());
        info.SearchStationItem = station;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(IHeartRadioArtist artist) {
        IHeartRadioAlbumInfo info = of(artist.id, artist.name, artist.imageUrl, "CUSTOM", IHeartRadioUrls.getArtistUrl());
        info.SearchArtistItem = artist;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(IHeartRadioSong song) {
        IHeartRadioAlbumInfo info = of(song.trackId, song.title, song.imageUrl, "CUSTOM", IHeartRadioUrls.getSongPlayUrl());
        info.artist = song.artistName;
        info.SearchSongItem = song;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(IHeartRadioPodcast podcast) {
        IHeartRadioAlbumInfo info = of(podcast.id, podcast.name, podcast.imageUrl, "PODCAST", IHeartRadioUrls.getSearchUrl());
        info.SearchPodcastItem = podcast;
        return info;
    }
}
