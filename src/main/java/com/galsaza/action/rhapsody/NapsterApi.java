/*
 * Wraps the Napster web API v2.2 in static calls for the pages: most calls build a path and pass
 * it to list, single, singleRequest or request. request runs one HTTP call on a pooled worker
 * thread and posts the ResponseData or the exception back to the main thread. list reads a named
 * JSON array from the answer into model objects with Gson, single takes its first element, and
 * compound calls such as getAlbum chain two requests. Member calls pass a speaker key, which adds
 * that account's bearer token when one is known; when a cache kind is also given, the parsed list
 * is stored in CACHE for the synchronous getters such as getLibraryTracks, which return null until
 * the matching load has succeeded.
 */
package com.galsaza.action.rhapsody;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.rhapsody.FeaturedItem;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.GenreItem;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodySimilarArtists;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Napster web API (v2.2) as the pages use it: the catalogue (top tracks, posts, new releases,
 * artists, genres, albums, playlists, search) and the signed-in member's library, favourites,
 * stations and playlists. The base address is the setting "napster.api.base"; the member's calls
 * carry the access token the speaker reports for the account of the speaker named by key
 * (RhapsodyAccountManager). Answers come back on the main thread.
 */
public class NapsterApi {

    /** "Rhapsody" or "AldiLife": whose account the member calls use (FragRhapsodyBase.setRhapsodyMode). */
    public static String currentSource = "Rhapsody";

    /**
     * A cached pool starts a thread per request when none is idle and reuses idle ones, so page
     * loads run concurrently and never block the caller.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Every outcome of request is posted through this main-looper Handler, so all callbacks, and
     * the JSON parsing inside list, run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One shared Gson serves both the parsing of answers and the quoting of playlist names.
     */
    private static final Gson GSON = new Gson();
    /** the member's last fetched lists, by key and kind, for the pages' synchronous look-ups */
    private static final Map<String, List<?>> CACHE = new HashMap<>();

    public static String base() {
        // Without the property a local default is used; the slash is added only when missing, so a
        // base of "X" or "X/" both give "X/v2.2/".
        String base = System.getProperty("napster.api.base", "http://127.0.0.1:18321/");
        return (base.endsWith("/") ? base : base + "/") + "v2.2/";
    }

    // ---- the catalogue ----

    public static void getTopTracks(int limit, int offset, ListCallback<RhapsodyTrack> callback) {
        // Catalogue calls pass no key and no cache kind: they carry no Authorization header and
        // their answers are not kept in CACHE.
        list("tracks/top?limit=" + limit + "&offset=" + offset, "tracks", RhapsodyTrack.class, null, null, callback);
    }

    public static void getFeatured(int limit, int offset, ListCallback<FeaturedItem> callback) {
        list("posts/featured?limit=" + limit + "&offset=" + offset, "posts", FeaturedItem.class, null, null, callback);
    }

    /** A genre's editorial posts. */
    public static void getFeatured(String genreId, int limit, ListCallback<FeaturedItem> callback) {
        list("genres/" + genreId + "/posts?limit=" + limit, "posts", FeaturedItem.class, null, null, callback);
    }

    public static void getStaffPicks(int limit, int offset, ListCallback<RhapsodyAlbum> callback) {
        list("albums/picks?limit=" + limit + "&offset=" + offset, "albums", RhapsodyAlbum.class, null, null, callback);
    }

    public static void getNewReleases(int limit, int offset, ListCallback<RhapsodyAlbum> callback) {
        list("albums/new?limit=" + limit + "&offset=" + offset, "albums", RhapsodyAlbum.class, null, null, callback);
    }

    /** A genre's new releases. */
    public static void getNewReleases(String genreId, int limit, ListCallback<RhapsodyAlbum> callback) {
        list("genres/" + genreId + "/albums/new?limit=" + limit, "albums", RhapsodyAlbum.class, null, null, callback);
    }

    /**
     * Reads the overall top albums, the unfiltered form of the per-genre list that
     * getPopularAlbums reads.
     */
    public static void fetchAlbums(int limit, int offset, ListCallback<RhapsodyAlbum> callback) {
        list("albums/top?limit=" + limit + "&offset=" + offset, "albums", RhapsodyAlbum.class, null, null, callback);
    }

    /** A genre's top albums. */
    public static void getPopularAlbums(String genreId, int limit, ListCallback<RhapsodyAlbum> callback) {
        list("genres/" + genreId + "/albums/top?limit=" + limit, "albums", RhapsodyAlbum.class, null, null, callback);
    }

    public static void getPopularArtists(int limit, int offset, ListCallback<RhapsodyArtist> callback) {
        list("artists/top?limit=" + limit + "&offset=" + offset, "artists", RhapsodyArtist.class, null, null, callback);
    }

    public static void getGenreArtists(String genreId, int limit, ListCallback<RhapsodyArtist> callback) {
        list("genres/" + genreId + "/artists/top?limit=" + limit, "artists", RhapsodyArtist.class, null, null, callback);
    }

    public static void getGenres(ListCallback<Genre> callback) {
        // Each element of the genres array is parsed as a GenreItem before it reaches the
        // callback.
        list("genres", "genres", GenreItem.class, null, null, callback);
    }

    public static void getGenre(String genreId, final SingleResultCallback<GenreItem> callback) {
        // The single-item endpoint still answers with a genres array; single hands back its first
        // element, or fails with "not found" when the array is empty.
        single("genres/" + genreId, "genres", GenreItem.class, callback);
    }

    public static void getGenreStations(String genreId, ListCallback<Station> callback) {
        list("genres/" + genreId + "/stations", "stations", Station.class, null, null, callback);
    }

    public static void getTagPlaylists(String tagId, int limit, ListCallback<Playlist> callback) {
        list("tags/" + tagId + "/playlists?limit=" + limit, "playlists", Playlist.class, null, null, callback);
    }

    /** An editorial post with its playlists. */
    public static void getPost(final String postId, final AlbumCallback<FeaturedItem, String> callback, boolean cached) {
        // postId is closed over and returned with either outcome, so a page that sends several
        // post requests can tell which answer is which.
        single("posts/" + postId, "posts", FeaturedItem.class, new SingleResultCallback<FeaturedItem>() {
            @Override
            public void onSuccess(FeaturedItem item) {
                callback.onSuccess(item, postId);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error, postId);
            }
        });
    }

    /** An album with its tracks. */
    public static void getAlbum(final String albumId, final AlbumCallback<RhapsodyAlbum, String> callback) {
        // Two requests in sequence: the tracks are fetched only after the album itself has
        // arrived.
        single("albums/" + albumId, "albums", RhapsodyAlbum.class, new SingleResultCallback<RhapsodyAlbum>() {
            @Override
            public void onSuccess(final RhapsodyAlbum album) {
                list("albums/" + albumId + "/tracks", "tracks", RhapsodyTrack.class, null, null, new ListCallback<RhapsodyTrack>() {
                    @Override
                    public void onSuccess(List<RhapsodyTrack> tracks) {
                        // The album is answered only once both calls succeed, with its tracks list
                        // set; a failure of either call ends the request with albumId.
                        album.tracks = tracks;
                        callback.onSuccess(album, albumId);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error, albumId);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error, albumId);
            }
        });
    }

    public static void getTrack(String trackId, SingleResultCallback<RhapsodyTrack> callback) {
        single("tracks/" + trackId, "tracks", RhapsodyTrack.class, callback);
    }

    public static void getArtist(String artistId, SingleResultCallback<RhapsodyArtist> callback) {
        single("artists/" + artistId, "artists", RhapsodyArtist.class, callback);
    }

    /** The artist's biography as the service answers it (JSON text). */
    public static void getArtistBio(String artistId, final SingleResultCallback<String> callback) {
        request("GET", "artists/" + artistId + "/bios", null, null, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The body is handed back unparsed, so any answer with a status below 400 counts
                // as success whatever its content.
                callback.onSuccess(((ResponseData) result).body);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public static void getArtistAlbums(String artistId, int limit, ListCallback<RhapsodyAlbum> callback) {
        // The first page: offset 0 and no key.
        getArtistAlbums(null, artistId, limit, 0, callback);
    }

    public static void getArtistAlbums(String key, String artistId, int limit, int offset, ListCallback<RhapsodyAlbum> callback) {
        list("artists/" + artistId + "/albums?limit=" + limit + "&offset=" + offset, "albums", RhapsodyAlbum.class, null, null, callback);
    }

    public static void getArtistTopTracks(String artistId, int limit, int offset, ListCallback<RhapsodyTrack> callback) {
        list("artists/" + artistId + "/tracks/top?limit=" + limit + "&offset=" + offset, "tracks", RhapsodyTrack.class, null, null, callback);
    }

    public static void getSimilarArtists(String artistId, final SingleResultCallback<RhapsodySimilarArtists> callback) {
        list("artists/" + artistId + "/similar", "artists", RhapsodyArtist.class, null, null, new ListCallback<RhapsodyArtist>() {
            @Override
            public void onSuccess(List<RhapsodyArtist> list) {
                // Only primaryArtists is filled, with the similar artists in the order the service
                // sent them.
                RhapsodySimilarArtists similar = new RhapsodySimilarArtists();
                similar.primaryArtists = list;
                callback.onSuccess(similar);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    public static void getPlaylistTracks(String playlistId, ListCallback<RhapsodyTrack> callback, boolean cached) {
        // One page of at most 200 tracks.
        list("playlists/" + playlistId + "/tracks?limit=200", "tracks", RhapsodyTrack.class, null, null, callback);
    }

    /** Search: the items of one type ("track", "album", "artist", "playlist") whose name holds keyword. */
    public static void search(int limit, final String keyword, final String type, final SearchCallback callback) {
        // The type picks the Gson class: "album", "artist" and "playlist" map to their models, and
        // anything else, "track" included, parses as RhapsodyTrack.
        Class<?> kind = type.equals("album") ? RhapsodyAlbum.class : type.equals("artist") ? RhapsodyArtist.class
                : type.equals("playlist") ? Playlist.class : RhapsodyTrack.class;
        // The answer's array is named by the type plus "s", so type "album" reads "albums"; the
        // keyword is URL-encoded, so "a b" becomes "a+b".
        list("search?type=" + type + "&limit=" + limit + "&query=" + enc(keyword), type + "s", kind, null, null, new ListCallback<Object>() {
            @Override
            public void onSuccess(List<Object> list) {
                // type and keyword travel back with the list so the caller can match it to the
                // search it sent.
                callback.onSuccess(list, type, keyword);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error, type);
            }
        });
    }

    // ---- the member's library ----

    public static void loadLibraryTracks(String key, int limit, int offset, ListCallback<RhapsodyTrack> callback, boolean wait) {
        // The key picks the account's token and the cache slot: on success the parsed list is
        // stored under key + "/library/tracks" before the callback runs.
        list("me/library/tracks?limit=" + limit + "&offset=" + offset, "tracks", RhapsodyTrack.class, key, "library/tracks", callback);
    }

    public static List<RhapsodyTrack> getLibraryTracks(String key, int limit, int offset) {
        // Synchronous: returns only what the last successful loadLibraryTracks cached for this
        // key, or null before one has completed.
        return cached(key, "library/tracks");
    }

    public static void loadFavoriteTracks(String key, int limit, int offset, ListCallback<RhapsodyTrack> callback, boolean wait) {
        list("me/favorites?limit=" + limit + "&offset=" + offset, "tracks", RhapsodyTrack.class, key, "favorites", callback);
    }

    public static List<RhapsodyTrack> getFavoriteTracks(String key, int limit, int offset) {
        // Follows the same cache rule, fed by loadFavoriteTracks.
        return cached(key, "favorites");
    }

    public static void loadLibraryAlbums(String key, ListCallback callback, boolean wait) {
        // At most 200 albums in one page; the list is cached for getLibraryAlbums.
        list("me/library/albums?limit=200", "albums", RhapsodyAlbum.class, key, "library/albums", callback);
    }

    public static List<RhapsodyAlbum> getLibraryAlbums(String key) {
        return cached(key, "library/albums");
    }

    public static void loadStations(String key, ListCallback callback) {
        list("me/stations", "stations", Station.class, key, "stations", callback);
    }

    public static List<Station> getStations(String key) {
        // Stays null until loadStations has succeeded once for this key.
        return cached(key, "stations");
    }

    public static void getMyArtists(String key, ListCallback<RhapsodyArtist> callback) {
        list("me/library/artists", "artists", RhapsodyArtist.class, key, "library/artists", callback);
    }

    public static void getListeningHistory(String key, ListCallback<RhapsodyTrack> callback) {
        list("me/listens", "tracks", RhapsodyTrack.class, key, "listens", callback);
    }

    /** The tracks of an album that are in the member's library. */
    public static void getMemberAlbumTracks(String key, String albumId, boolean wait, ListCallback<RhapsodyTrack> callback) {
        // No cache kind: per-album answers are not kept, unlike the library lists above.
        list("me/library/albums/" + albumId + "/tracks", "tracks", RhapsodyTrack.class, key, null, callback);
    }

    public static void getMyPlaylists(String key, ListCallback<Playlist> callback, boolean wait) {
        list("me/library/playlists?limit=200", "playlists", Playlist.class, key, "playlists", callback);
    }

    public static void addTrackToLibrary(String key, String trackId, ResultCallback callback) {
        // An empty body rather than null makes request send a JSON POST of zero bytes; the id goes
        // in the query, URL-encoded.
        request("POST", "me/library/tracks?id=" + enc(trackId), key, "", callback);
    }

    public static void removeTrackFromLibrary(String key, String trackId, ResultCallback callback) {
        // DELETE with no body; the id is part of the path.
        request("DELETE", "me/library/tracks/" + trackId, key, null, callback);
    }

    public static void addTrackToFavorites(String key, Activity activity, String trackId, ResultCallback callback) {
        // The track is sent inside a favorites array holding a single entry.
        request("POST", "me/favorites", key, "{\"favorites\":[{\"id\":\"" + trackId + "\"}]}", callback);
    }

    public static void removeTrackFromFavorites(String key, String trackId, ResultCallback callback) {
        request("DELETE", "me/favorites/" + trackId, key, null, callback);
    }

    /** The member's favourite entry for the track: an empty list ("favorites":[]) when it is none. */
    public static void getTrackFavoriteState(String key, String trackId, ResultCallback callback) {
        // The id is URL-encoded into the ids parameter; the caller receives the raw ResponseData.
        request("GET", "me/favorites/status?ids=" + enc(trackId), key, null, callback);
    }

    public static void addAlbumToLibrary(String key, String albumId, ResultCallback callback) {
        request("POST", "me/library/albums?id=" + enc(albumId), key, "", callback);
    }

    public static void removeAlbumFromLibrary(String key, String albumId, ResultCallback callback) {
        request("DELETE", "me/library/albums/" + albumId, key, null, callback);
    }

    public static void addStation(String key, String stationId, ResultCallback callback) {
        request("POST", "me/stations?id=" + enc(stationId), key, "", callback);
    }

    public static void removeStation(String key, String stationId, ResultCallback callback) {
        request("DELETE", "me/stations/" + stationId, key, null, callback);
    }

    // ---- the member's playlists ----

    public static void createPlaylist(String key, String name, SingleResultCallback<Playlist> callback) {
        // GSON.toJson wraps the name in quotes and escapes any quote marks inside it;
        // singleRequest then reads the created playlist from the answer's playlists array.
        singleRequest("POST", "me/library/playlists", key, "{\"playlists\":{\"name\":" + GSON.toJson(name) + "}}", callback);
    }

    public static void deletePlaylist(String key, String playlistId, ResultCallback callback) {
        request("DELETE", "me/library/playlists/" + playlistId, key, null, callback);
    }

    public static void clearPlaylist(String key, String playlistId, ResultCallback callback) {
        // Clearing is a PUT of an empty list, whose body is {"tracks":[]}.
        setPlaylistTracks(key, new ArrayList<RhapsodyTrack>(), playlistId, callback);
    }

    /** Replaces the playlist's tracks. */
    public static void setPlaylistTracks(String key, List<RhapsodyTrack> tracks, String playlistId, ResultCallback callback) {
        // The body lists the ids in the list's order, as built by trackIds.
        request("PUT", "me/library/playlists/" + playlistId + "/tracks", key, trackIds(tracks), callback);
    }

    public static void addTrackToPlaylist(String key, String trackId, String playlistId, ResultCallback callback) {
        // The single id is placed into the body text directly, while addTracksToPlaylist builds
        // its body with trackIds.
        request("POST", "me/library/playlists/" + playlistId + "/tracks", key, "{\"tracks\":[{\"id\":\"" + trackId + "\"}]}", callback);
    }

    public static void addTracksToPlaylist(String key, List<RhapsodyTrack> tracks, String playlistId, ResultCallback callback) {
        request("POST", "me/library/playlists/" + playlistId + "/tracks", key, trackIds(tracks), callback);
    }

    // ---- plumbing ----

    private static String trackIds(List<RhapsodyTrack> tracks) {
        // Builds the tracks array body; for example, tracks with ids a and b give
        // {"tracks":[{"id":"a"},{"id":"b"}]}.
        JsonArray ids = new JsonArray();
        // A null list yields {"tracks":[]}, the same body as an empty list.
        if (tracks != null) {
            for (RhapsodyTrack track : tracks) {
                JsonObject id = new JsonObject();
                id.addProperty("id", track.id);
                ids.add(id);
            }
        }
        JsonObject body = new JsonObject();
        body.add("tracks", ids);
        return body.toString();
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> List<T> cached(String key, String kind) {
        // Unchecked: the element type is whatever the load call parsed for this kind; keys are key
        // + "/" + kind, so a null key gives "null/kind".
        return (List<T>) CACHE.get(key + "/" + kind);
    }

    /**
     * Locked together with cached, so a read from another thread sees a complete put.
     */
    private static synchronized void cache(String key, String kind, List<?> list) {
        CACHE.put(key + "/" + kind, list);
    }

    private static <T> void list(String path, final String field, final Class<?> type, final String key, final String cacheKind,
                                 final ListCallback<T> callback) {
        // field names the JSON array to read and type the Gson class of each element; key selects
        // the token and, together with cacheKind, the cache slot.
        request("GET", path, key, null, new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object result) {
                List<T> list = new ArrayList<>();
                try {
                    // A body that is not a JSON object throws here; a missing or non-array field
                    // gives an empty list, which still counts as success.
                    JsonElement items = JsonParser.parseString(((ResponseData) result).body).getAsJsonObject().get(field);
                    if (items != null && items.isJsonArray()) {
                        for (JsonElement item : items.getAsJsonArray()) list.add((T) GSON.fromJson(item, type));
                    }
                } catch (RuntimeException e) {
                    // Parse errors go through this callback's own onFailure, so callers see them
                    // the same way as network errors.
                    onFailure(e);
                    return;
                }
                // Caching happens only after a full parse, so a failed answer leaves the
                // previously cached list in place.
                if (cacheKind != null) cache(key, cacheKind, list);
                if (callback != null) callback.onSuccess(list);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    private static <T> void single(String path, String field, final Class<T> type, final SingleResultCallback<T> callback) {
        list(path, field, type, null, null, new ListCallback<T>() {
            @Override
            public void onSuccess(List<T> list) {
                // An empty array becomes a not-found IOException; elements after the first are
                // ignored.
                if (list.isEmpty()) callback.onFailure(new IOException("not found"));
                else callback.onSuccess(list.get(0));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    private static void singleRequest(String method, String path, String key, String body, final SingleResultCallback<Playlist> callback) {
        request(method, path, key, body, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Expects a playlists array with at least one element: a missing field gives a
                    // NullPointerException and an empty array an index error, and both are caught
                    // below.
                    JsonElement items = JsonParser.parseString(((ResponseData) result).body).getAsJsonObject().get("playlists");
                    callback.onSuccess(GSON.fromJson(items.getAsJsonArray().get(0), Playlist.class));
                } catch (RuntimeException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** One request on a worker thread; the answer (ResponseData) or the failure comes back on the main thread. */
    private static void request(final String method, final String path, final String key, final String body, final ResultCallback callback) {
        // The token is read on the caller's thread before the task is queued, so the account in
        // effect at call time is the one used; without a key no token is looked up.
        final String token = key == null ? null : RhapsodyAccountManager.getInstance().getUserInfo(key, currentSource).access_token;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Object outcome;
                try {
                    // catalog is appended even when empty: a path with no query gets ?catalog=,
                    // and one that already has a query gets &catalog=, so "genres" becomes
                    // "genres?catalog=".
                    String url = base() + path + (path.contains("?") ? "&" : "?") + "catalog=" + catalog();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    // Waits up to 5 seconds to connect and up to 10 seconds on a read before an
                    // exception ends the request.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    if (token != null) conn.setRequestProperty("Authorization", "Bearer " + token);
                    // Only a non-null body switches the connection to output mode; the content
                    // type is JSON for every body, even an empty one.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = conn.getResponseCode();
                    // Statuses of 400 and above read the error stream, which may be null; the body
                    // text is then empty.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        try (InputStream stream = in) {
                            stream.transferTo(bytes);
                        }
                    }
                    String text = bytes.toString("UTF-8");
                    // Success carries the status, the raw bytes and the decoded text; an error
                    // status becomes an IOException reading "HTTP 404 " followed by the body.
                    outcome = status < 400 ? new ResponseData(status, bytes.toByteArray(), text) : new IOException("HTTP " + status + " " + text);
                } catch (Exception e) {
                    // Any exception, a timeout or a bad URL included, is carried to the main
                    // thread as the outcome instead of ending the worker thread.
                    outcome = e;
                }
                final Object result = outcome;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback drops the answer, but the request has still been sent.
                        if (callback == null) return;
                        if (result instanceof Exception) callback.onFailure((Exception) result);
                        else callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /** The catalogue the source menu picked: RhapsodyConfig.catalogSuffix's value, "" for Napster's own. */
    private static String catalog() {
        String suffix = RhapsodyConfig.catalogSuffix == null ? "" : RhapsodyConfig.catalogSuffix;
        // Takes everything after the first "catalog=" in the suffix and encodes it, so
        // "&catalog=XY" gives "XY", and a suffix without "catalog=" gives "".
        int at = suffix.indexOf("catalog=");
        return at < 0 ? "" : enc(suffix.substring(at + "catalog=".length()));
    }

    private static String enc(String text) {
        try {
            // null is encoded as empty text; UTF-8 is a charset every Java platform must support,
            // so the catch is not reached.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
