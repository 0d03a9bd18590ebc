package com.galsaza.action.tidal;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The older Tidal pages' client of Tidal's web API: the browse sections (what's new, rising,
 * discovery, genres, moods) and their lists, albums, playlists, artists, search and the account's
 * favourites and playlists. Requests carry the account's session (TidalUserManager) as a Bearer
 * token; the service's address is the setting tidal.api.base (com.musicsdk.tidal.TidalApi).
 * Answers come back on the main thread.
 */
public class TidalApi {

    public interface TracksCallback {
        void onFailure(Throwable error);

        /** type: the kind of list asked for, as the caller named it; total: how many the list has in all; items: this page. */
        void onSuccess(String type, int total, List<TiDalTracksBaseItem> items);
    }

    public interface StringResultCallback {
        void onFailure(Throwable error);

        void onSuccess(String result);
    }

    public interface LoadCallback {
        void onFailure(Throwable error);

        void onSuccess(List<TiDalMainBaseItem> list);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- browse ----

    /** The sections of what's new. */
    public static void getWhatsNew(LoadCallback callback) {
        getSections("featured", callback);
    }

    public static void getGenres(String imageSize, LoadCallback callback) {
        getSections("genres", callback);
    }

    /** The playlist collections (moods). */
    public static void getPlaylists(String imageSize, LoadCallback callback) {
        getSections("moods", callback);
    }

    /** The sections under top (featured, rising, discovery, genres, moods). */
    public static void getSections(final String top, final LoadCallback callback) {
        executor.execute(() -> {
            try {
                JSONArray array = new JSONArray(get(TidalUrlBuilder.BASE + top, sessionId()));
                final List<TiDalMainBaseItem> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    TiDalMainBaseItem item = new TiDalMainBaseItem();
                    item.name = o.optString("name");
                    item.path = o.optString("path");
                    item.imgUrl = o.optString("image");
                    item.hasPlaylists = o.optBoolean("hasPlaylists");
                    item.hasAlbums = o.optBoolean("hasAlbums");
                    item.hasTracks = o.optBoolean("hasTracks");
                    item.hasArtists = o.optBoolean("hasArtists");
                    list.add(item);
                }
                mainHandler.post(() -> callback.onSuccess(list));
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    /**
     * One page of a list. top and path name the owner (featured/new, rising/new, genres/pop,
     * artists/&lt;id&gt;, albums/&lt;id&gt;, playlists/&lt;uuid&gt;); of kindOrSize and sizeOrKind
     * one is the image size (WxH) and the other the kind (tracks, albums, playlists; for an
     * artist Tracks, ALBUMS, COMPILATIONS or EPSANDSINGLES).
     */
    public static void getTracks(String top, String path, String kindOrSize, String sizeOrKind, int offset, int limit,
                                 TracksCallback callback) {
        String kind = kindOrSize != null && kindOrSize.matches("\\d+x\\d+") ? sizeOrKind : kindOrSize;
        load(TidalUrlBuilder.buildTracksUrl(top, path, kind, offset, limit), kind, sessionId(), callback);
    }

    /** The tracks of an album or playlist (itemType albums or playlists). */
    public static void getItemTracks(String itemType, String imageSize, String id, int offset, int limit,
                                     TracksCallback callback) {
        load(TidalUrlBuilder.buildItemUrl(itemType, id, offset, limit), itemType, sessionId(), callback);
    }

    public static void getAlbumTracks(String albumId, String imageSize, String order, int offset, int limit,
                                      TracksCallback callback) {
        load(TidalUrlBuilder.buildAlbumUrl(albumId, offset, limit), "tracks", sessionId(), callback);
    }

    /** The artist's picture address, or "" when it has none. */
    public static void getArtistImage(final String artistId, final StringResultCallback callback) {
        executor.execute(() -> {
            try {
                final JSONObject o = new JSONObject(get(TidalUrlBuilder.BASE + "artists/" + artistId, sessionId()));
                mainHandler.post(() -> callback.onSuccess(o.optString("picture")));
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    // ---- search ----

    public static void searchTracks(String keyword, String kind, String imageSize, int offset, int limit, TracksCallback callback) {
        load(TidalUrlBuilder.buildSearchUrl(kind, keyword, offset, limit, true), kind, sessionId(), callback);
    }

    public static void searchAlbums(String keyword, String kind, String imageSize, int offset, int limit, TracksCallback callback) {
        searchTracks(keyword, kind, imageSize, offset, limit, callback);
    }

    public static void searchArtists(String keyword, String kind, String imageSize, int offset, int limit, TracksCallback callback) {
        searchTracks(keyword, kind, imageSize, offset, limit, callback);
    }

    public static void searchPlaylists(String keyword, String kind, String imageSize, int offset, int limit, TracksCallback callback) {
        searchTracks(keyword, kind, imageSize, offset, limit, callback);
    }

    // ---- the account ----

    /** The account's favourites of a kind (tracks, albums, artists, playlists), newest first. */
    public static void getUserFavorites(String userId, String kind, String sessionId, String imageSize, int offset, int limit,
                                        TracksCallback callback) {
        load(TidalUrlBuilder.BASE + "users/" + userId + "/favorites/" + kind + "?offset=" + offset + "&limit=" + limit, kind, sessionId, callback);
    }

    /** The playlists the account made. */
    public static void getUserPlaylists(String userId, String kind, String sessionId, String imageSize, int offset, int limit,
                                        TracksCallback callback) {
        load(TidalUrlBuilder.BASE + "users/" + userId + "/playlists?offset=" + offset + "&limit=" + limit, kind, sessionId, callback);
    }

    /** The playlists the account made, then those it keeps as favourites. */
    public static void fetchPlaylistCovers(final String userId, final String sessionId, String kind, String imageSize,
                                           final TracksCallback callback) {
        executor.execute(() -> {
            try {
                final List<TiDalTracksBaseItem> items = new ArrayList<>();
                parse(get(TidalUrlBuilder.BASE + "users/" + userId + "/playlists?offset=0&limit=9999", sessionId), items);
                parse(get(TidalUrlBuilder.BASE + "users/" + userId + "/favorites/playlists?offset=0&limit=9999", sessionId), items);
                mainHandler.post(() -> callback.onSuccess("playlists", items.size(), items));
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    /** Adds a favourite: kind tracks, albums, artists or playlists, idKey the form field the id goes in. */
    public static void addFavorite(String userId, String kind, String idKey, String id, String sessionId,
                                   StringResultCallback callback) {
        String field = "playlists".equals(kind) ? "uuids" : kind.substring(0, kind.length() - 1) + "Ids";
        send("POST", TidalUrlBuilder.BASE + "users/" + userId + "/favorites/" + kind, field + "=" + Uri.encode(id), sessionId, callback);
    }

    public static void removeFavorite(String userId, String kind, String id, String sessionId, StringResultCallback callback) {
        send("DELETE", TidalUrlBuilder.BASE + "users/" + userId + "/favorites/" + kind + "/" + Uri.encode(id), null, sessionId, callback);
    }

    /** Makes a playlist of the account's; the answer is the new playlist. */
    public static void addPlaylist(String userId, String title, String sessionId, StringResultCallback callback) {
        send("POST", TidalUrlBuilder.BASE + "users/" + userId + "/playlists", "title=" + Uri.encode(title), sessionId, callback);
    }

    /** Reads the playlist before a change; its answer (the playlist) goes to deletePlaylistTrack. */
    public static void getPlaylistEtag(String kind, String uuid, int offset, int limit, StringResultCallback callback) {
        send("GET", TidalUrlBuilder.BASE + kind + "/" + uuid, null, sessionId(), callback);
    }

    /** Takes the entry at index (from 0) out of one of the account's playlists. */
    public static void deletePlaylistTrack(String uuid, int index, String sessionId, String etag, StringResultCallback callback) {
        send("DELETE", TidalUrlBuilder.BASE + "playlists/" + uuid + "/items/" + index, null, sessionId, callback);
    }

    /** Adds tracks (their ids, comma-separated) at the end of one of the account's playlists. */
    public static void addPlaylistTracks(String uuid, String trackIds, String sessionId, StringResultCallback callback) {
        send("POST", TidalUrlBuilder.BASE + "playlists/" + uuid + "/items", "trackIds=" + Uri.encode(trackIds), sessionId, callback);
    }

    // ---- HTTP ----

    private static String sessionId() {
        return TidalUserManager.getInstance().getUserInfo().sessionId;
    }

    /** Reads a page of a list; the answer names the list's kind as the caller gave it (type). */
    private static void load(final String url, final String type, final String sessionId, final TracksCallback callback) {
        executor.execute(() -> {
            try {
                final List<TiDalTracksBaseItem> items = new ArrayList<>();
                final int total = parse(get(url, sessionId), items);
                mainHandler.post(() -> callback.onSuccess(type, total, items));
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    private static void send(final String method, final String url, final String form, final String sessionId,
                             final StringResultCallback callback) {
        executor.execute(() -> {
            try {
                final String answer = request(method, url, form, sessionId);
                mainHandler.post(() -> callback.onSuccess(answer));
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    /** Reads a page ({items, totalNumberOfItems}) into items; its total. */
    static int parse(String body, List<TiDalTracksBaseItem> items) throws Exception {
        JSONObject page = new JSONObject(body);
        JSONArray array = page.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (o.has("item")) o = o.getJSONObject("item");
            items.add(toItem(o));
        }
        return page.optInt("totalNumberOfItems", items.size());
    }

    /** A track, album, artist or playlist as a list entry. */
    static TiDalTracksBaseItem toItem(JSONObject o) {
        TiDalTracksBaseItem item;
        if (o.has("uuid")) {
            TiDalPlaylistsTracksItem p = new TiDalPlaylistsTracksItem();
            p.uuid = o.optString("uuid");
            p.numberOfTracks = o.optInt("numberOfTracks");
            p.mtype = o.optString("type", o.optBoolean("publicPlaylist", true) ? "EDITORIAL" : "USER");
            p.track = p.numberOfTracks;
            item = p;
        } else {
            item = new TiDalTracksBaseItem();
        }
        item.title = o.has("title") ? o.optString("title") : o.optString("name");
        item.duration = o.optLong("duration");
        JSONObject artist = o.optJSONObject("artist");
        JSONObject album = o.optJSONObject("album");
        if (o.has("trackNumber")) {
            item.song_id = o.optLong("id");
            if (album != null) {
                item.album = album.optString("title");
                item.album_id = album.optLong("id");
            }
        } else if (o.has("numberOfTracks") && !o.has("uuid")) {
            item.album_id = o.optLong("id");
            item.song_id = item.album_id;
            item.album = item.title;
            item.track = o.optInt("numberOfTracks");
        } else if (!o.has("uuid")) {
            item.Singer_ID = o.optLong("id");
            item.artist = item.title;
        }
        if (artist != null) {
            item.artist = artist.optString("name");
            item.Singer_ID = artist.optLong("id");
        }
        item.albumArtURI = o.optString("cover", o.optString("picture", o.optString("image")));
        item.playUri = o.optString("url");
        return item;
    }

    private static String get(String url, String sessionId) throws IOException {
        return request("GET", url, null, sessionId);
    }

    private static String request(String method, String url, String form, String sessionId) throws IOException {
        String base = com.musicsdk.tidal.TidalApi.getBaseUrl();
        if (url.startsWith("https://api.tidal.com/")) url = base + url.substring("https://api.tidal.com/".length());
        return com.musicsdk.tidal.TidalApi.request(method, url, form, sessionId);
    }
}
