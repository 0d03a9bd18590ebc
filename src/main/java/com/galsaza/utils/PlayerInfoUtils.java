package com.galsaza.utils;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;

/** Extra now-playing text the play views add to the title and artist lines. */
public class PlayerInfoUtils {

    /** For Spotify the album is shown after title and artist; empty for other sources. */
    public static String getSpotifyInfo(DeviceInfoExt ext) {
        if (ext == null || !ext.isSpotifyPlay() || ext.albumInfo == null) return "";
        return album(ext.albumInfo);
    }

    /** The album, shown before the artist on the Spotify screen. */
    public static String getSubName(DeviceInfoExt ext) {
        if (ext == null || ext.albumInfo == null) return "";
        return album(ext.albumInfo);
    }

    private static String album(AlbumInfo info) {
        return info.album == null ? "" : info.album;
    }
}
