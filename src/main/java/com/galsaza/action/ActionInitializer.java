package com.galsaza.action;

import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.favorites.InformationCenter;

import java.util.List;

/** The phone's favourite songs (the favourites page's list): add, look up, remove. A song is known by its play URI. */
public class ActionInitializer {

    private static final String FAVORITES = "@Favorite5_@_2_@_0Default";

    /** Adds the song at the end of the favourites; false for a song without a play URI. */
    public boolean addFavorite(AlbumInfo song) {
        if (song == null || song.playUri == null || song.playUri.trim().length() == 0) return false;
        List<AlbumInfo> list = InformationCenter.getFavoriteList(FAVORITES);
        if (!isFavorite(song)) {
            AlbumInfo copy = new AlbumInfo();
            copy.parse(song);
            list.add(copy);
            InformationCenter.setFavoriteList(FAVORITES, list);
        }
        return true;
    }

    /** The songs of the phone's list of that name (favourites, saved stations...). */
    public List<AlbumInfo> getAlbums(String name) {
        return InformationCenter.getFavoriteList(name);
    }

    public boolean isFavorite(AlbumInfo song) {
        if (song == null || song.playUri == null) return false;
        for (AlbumInfo f : InformationCenter.getFavoriteList(FAVORITES)) {
            if (song.playUri.equals(f.playUri)) return true;
        }
        return false;
    }

    public void removeFavorite(AlbumInfo song) {
        if (song == null || song.playUri == null) return;
        List<AlbumInfo> list = InformationCenter.getFavoriteList(FAVORITES);
        if (list.removeIf(f -> song.playUri.equals(f.playUri))) {
            InformationCenter.setFavoriteList(FAVORITES, list);
        }
    }

    // ---- the phone's playlists: a playlist's songs are the phone list of its name ----

    public int getSongCount(String playlist) {
        return InformationCenter.getFavoriteList(playlist).size();
    }

    public boolean containsSong(AlbumInfo song, String playlist) {
        if (song == null || song.playUri == null) return false;
        for (AlbumInfo s : InformationCenter.getFavoriteList(playlist)) {
            if (song.playUri.equals(s.playUri)) return true;
        }
        return false;
    }

    public void addSongToPlaylist(AlbumInfo song, String playlist) {
        if (song == null) return;
        List<AlbumInfo> list = InformationCenter.getFavoriteList(playlist);
        AlbumInfo copy = new AlbumInfo();
        copy.parse(song);
        list.add(copy);
        InformationCenter.setFavoriteList(playlist, list);
    }

    /** Moves the playlist's songs to its new name. */
    public void renamePlaylistEntry(String oldName, String newName) {
        if (java.util.Objects.equals(oldName, newName)) return;
        InformationCenter.setFavoriteList(newName, InformationCenter.getFavoriteList(oldName));
        InformationCenter.setFavoriteList(oldName, new java.util.ArrayList<>());
    }

    private static final String STATIONS = "@TuneInStation5_@_2_@_0Default";

    /** Whether the radio station is among the saved stations (TuneIn's "my stations"). */
    public boolean isStationFavorite(AlbumInfo station) {
        if (station == null || station.playUri == null) return false;
        for (AlbumInfo f : InformationCenter.getFavoriteList(STATIONS)) {
            if (station.playUri.equals(f.playUri)) return true;
        }
        return false;
    }

    /** Saves the station; false for one without a play URI. */
    public boolean addStationFavorite(AlbumInfo station) {
        if (station == null || station.playUri == null || station.playUri.trim().length() == 0) return false;
        if (!isStationFavorite(station)) {
            List<AlbumInfo> list = InformationCenter.getFavoriteList(STATIONS);
            AlbumInfo copy = new AlbumInfo();
            copy.parse(station);
            list.add(copy);
            InformationCenter.setFavoriteList(STATIONS, list);
        }
        return true;
    }

    public void removeStationFavorite(AlbumInfo station) {
        if (station == null || station.playUri == null) return;
        List<AlbumInfo> list = InformationCenter.getFavoriteList(STATIONS);
        if (list.removeIf(f -> station.playUri.equals(f.playUri))) {
            InformationCenter.setFavoriteList(STATIONS, list);
        }
    }
}
