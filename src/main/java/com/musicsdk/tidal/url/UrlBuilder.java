/*
 * Builds the service's request addresses as strings under BASE, and account addresses from the
 * stored user id. Paged addresses go through getPagedUrl, which appends offset and limit. Sorted
 * ones go through buildPagedUrl, which adds order first, so order precedes offset and limit.
 * Nothing is fetched here; callers send the requests.
 */
package com.musicsdk.tidal.url;

import android.net.Uri;

import com.musicsdk.tidal.account.TidalUserStore;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

/** The service's addresses the pages ask for, under https://api.tidal.com/v1/. */
public class UrlBuilder {
    public static final String BASE = "https://api.tidal.com/v1/";

    /**
     * Uri.Builder encodes the values and keeps any query already present, so getPagedUrl(BASE +
     * "artists/7/albums", 20, 10) gives ".../artists/7/albums?offset=20&limit=10".
     */
    public static String getPagedUrl(String url, int offset, int limit) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("offset", String.valueOf(offset))
                .appendQueryParameter("limit", String.valueOf(limit)).build().toString();
    }

    /**
     * With no stored account or user, the id is empty, so getUserUrl gives ".../users/" and
     * getSubscriptionUrl gives ".../users//subscription".
     */
    private static String userId() {
        TidalUserInfo info = TidalUserStore.getUserInfo();
        return info == null || info.getUser() == null ? "" : String.valueOf(info.getUser().getUserId());
    }

    public static String getUserUrl() {
        return BASE + "users/" + userId();
    }

    public static String getSubscriptionUrl() {
        return getUserUrl() + "/subscription";
    }

    public static String getFavoriteIdsUrl() {
        return getUserUrl() + "/favorites/ids";
    }

    public static String getFavoritesUrl(String category) {
        return getUserUrl() + "/favorites/" + category;
    }

    /**
     * Ids are joined into the path as given, without encoding.
     */
    public static String getArtistUrl(String artistId) {
        return BASE + "artists/" + artistId;
    }

    public static String getAlbumUrl(String albumId) {
        return BASE + "albums/" + albumId;
    }

    public static String getArtistBioUrl(String artistId) {
        return getArtistUrl(artistId) + "/bio";
    }

    public static String getSimilarArtistsUrl(String artistId, int offset, int limit) {
        return getPagedUrl(getArtistUrl(artistId) + "/similar", offset, limit);
    }

    public static String getArtistAlbumsUrl(String artistId, int offset, int limit) {
        return getPagedUrl(getArtistUrl(artistId) + "/albums", offset, limit);
    }

    public static String getArtistTopTracksUrl(String artistId, int offset, int limit) {
        return getPagedUrl(getArtistUrl(artistId) + "/toptracks", offset, limit);
    }

    public static String getAlbumTracksUrl(String albumId, int offset, int limit) {
        return getPagedUrl(getAlbumUrl(albumId) + "/tracks", offset, limit);
    }

    /**
     * The query and types are encoded by Uri.Builder, then paging is appended after them:
     * searching "a b" gives "search?query=a%20b&types=...&offset=0&limit=20".
     */
    public static String getSearchUrl(String query, String types, int offset, int limit) {
        return getPagedUrl(Uri.parse(BASE + "search").buildUpon().appendQueryParameter("query", query)
                .appendQueryParameter("types", types).build().toString(), offset, limit);
    }

    /** A list in the given sort order (the service's order names: DATE, NAME ...), one page of it. */
    public static String buildPagedUrl(String url, String order, int offset, int limit) {
        // Example: buildPagedUrl(x, "NAME", 0, 50) gives x + "?order=NAME&offset=0&limit=50".
        return getPagedUrl(Uri.parse(url).buildUpon().appendQueryParameter("order", order).build().toString(), offset, limit);
    }

    /** The playlists the account made. */
    public static String createdPlaylistsUrl(String order, int offset, int limit) {
        return buildPagedUrl(getUserUrl() + "/playlists", order, offset, limit);
    }

    /** The playlists the account keeps as favourites. */
    public static String favoritePlaylistsUrl(String order, int offset, int limit) {
        return buildPagedUrl(getFavoritesUrl("playlists"), order, offset, limit);
    }

    /** A playlist's tracks in the given sort order, one page of them. */
    public static String getPlaylistTracksUrl(String uuid, String order, int offset, int limit) {
        // The uuid goes into the path unencoded, like the ids above.
        return buildPagedUrl(BASE + "playlists/" + uuid + "/items", order, offset, limit);
    }
}
