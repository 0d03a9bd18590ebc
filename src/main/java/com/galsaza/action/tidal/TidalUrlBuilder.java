package com.galsaza.action.tidal;

import android.net.Uri;

/**
 * Addresses of Tidal's lists as the speaker is handed them to play (a source's SearchUrl) and as
 * TidalApi reads them. They name the service (https://api.tidal.com/v1/); TidalApi maps that onto
 * the setting tidal.api.base.
 */
public class TidalUrlBuilder {
    public static final String BASE = "https://api.tidal.com/v1/";

    private static String paged(String url, int offset, int limit) {
        return url + (url.contains("?") ? "&" : "?") + "offset=" + offset + "&limit=" + limit;
    }

    /** A list of a section (top/path/kind), or for an artist its top tracks or its albums of a kind. */
    public static String buildTracksUrl(String top, String path, String kind, int offset, int limit) {
        if ("artists".equals(top)) {
            if ("Tracks".equalsIgnoreCase(kind) || kind == null || kind.isEmpty()) return paged(BASE + "artists/" + path + "/toptracks", offset, limit);
            return paged(BASE + "artists/" + path + "/albums?filter=" + kind, offset, limit);
        }
        if ("albums".equals(top)) return buildAlbumUrl(path, offset, limit);
        if ("playlists".equals(top)) return buildPlaylistUrl(top, path, offset, limit);
        return paged(BASE + top + "/" + path + "/" + kind, offset, limit);
    }

    /** The tracks of an owner: an artist's top tracks, an album's or a playlist's tracks. */
    public static String buildSearchUrl(String top, String id, int offset, int limit) {
        return buildTracksUrl(top, id, "", offset, limit);
    }

    /** The account's favourite tracks. */
    public static String buildSearchUrl(String userId) {
        return BASE + "users/" + userId + "/favorites/tracks?offset=0&limit=9999";
    }

    public static String buildPlaylistUrl(String kind, String uuid, int offset, int limit) {
        return paged(BASE + "playlists/" + uuid + "/items", offset, limit);
    }

    public static String buildAlbumUrl(String albumId, int offset, int limit) {
        return paged(BASE + "albums/" + albumId + "/tracks", offset, limit);
    }

    /** The tracks of an album or a playlist (itemType albums or playlists). */
    public static String buildItemUrl(String itemType, String id, int offset, int limit) {
        return "playlists".equals(itemType) ? buildPlaylistUrl(itemType, id, offset, limit) : buildAlbumUrl(id, offset, limit);
    }

    /** A search of a kind (tracks, albums, artists, playlists). */
    public static String buildSearchUrl(String kind, String keyword, int offset, int limit, boolean search) {
        return paged(BASE + "search/" + kind + "?query=" + Uri.encode(keyword), offset, limit);
    }

    public static String buildTracksSearchUrl(String keyword, int offset, int limit) {
        return buildSearchUrl("tracks", keyword, offset, limit, true);
    }
}
