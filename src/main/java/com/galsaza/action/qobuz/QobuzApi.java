package com.galsaza.action.qobuz;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.qobuz.observable.LoginStatus;
import com.galsaza.model.qobuz.observable.MessageBus;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesAlbumItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Qobuz web API (base address from the setting qobuz.api.base): sign-in, the
 * catalogue (new releases, charts, the selected-by lists, playlists), search, favourites,
 * purchases and the account's playlists. Each request runs on a worker thread and answers
 * its callback there; the pages move the result to their own handlers.
 */
public class QobuzApi {

    public interface LoadCallback {
        void onSuccess(List<QobuzBaseItem> results);

        void onError(Throwable e, int httpCode);
    }

    public interface QobuzLoginCallback {
        void onSuccess(QobuzGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    /** The API answered an error status. */
    public static class QobuzException extends IOException {
        public final int code;

        QobuzException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Parser {
        List<QobuzBaseItem> parse(JSONObject json) throws Exception;
    }

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public static String baseUrl() {
        return System.getProperty("qobuz.api.base", "http://127.0.0.1:8102/api.json/0.2/");
    }

    /** Signs in with the account's name and its password as encryptPwd gives it. */
    public static void login(String source, final String username, final String password, String extra, final QobuzLoginCallback callback) {
        WORKERS.execute(() -> {
            try {
                JSONObject json = get("user/login?username=" + enc(username) + "&password=" + enc(password) + "&app_id=" + enc(ApiConstants.APP_ID));
                QobuzGetUserInfoItem item = userInfo(json.getJSONObject("user"));
                item.auth_token = json.getString("user_auth_token");
                callback.onSuccess(item);
            } catch (Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Reads the account a sign-in token belongs to (the web sign-in's answer). */
    public static void loadAccount(final String token, final QobuzLoginCallback callback) {
        WORKERS.execute(() -> {
            try {
                QobuzGetUserInfoItem item = userInfo(get("user/get?app_id=" + enc(ApiConstants.APP_ID) + "&user_auth_token=" + enc(token)));
                item.auth_token = token;
                callback.onSuccess(item);
            } catch (Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Signs out: the phone forgets the account, tells the open pages, and the callback gets it as signed out. */
    public static void loadUserInfo(String source, final QobuzLoginCallback callback) {
        WORKERS.execute(() -> {
            AccountManager.getInstance().setUserInfo(null);
            AccountManager.getInstance().saveUserInfo(null);
            QobuzGetUserInfoItem item = new QobuzGetUserInfoItem();
            item.msg = "not login";
            QobuzMessage message = new QobuzMessage(MessageType.Type_Login_Status);
            message.setStatus(new LoginStatus());
            MessageBus.getInstance().post(message);
            callback.onSuccess(item);
        });
    }

    public static void getNewReleases(int limit, int offset, LoadCallback callback) {
        load("album/getFeatured?type=new-releases&limit=" + limit + "&offset=" + offset, callback,
                json -> albums(json.getJSONObject("albums").getJSONArray("items"), false));
    }

    public static void getAlbumDetail(String albumId, LoadCallback callback) {
        load("album/get?album_id=" + enc(albumId) + "&offset=0&limit=500", callback, json -> {
            NewReleaseDetailItem detail = new NewReleaseDetailItem();
            NewReleaseDetailAlbumInfoItem info = new NewReleaseDetailAlbumInfoItem();
            QobuzNewReleasesItem album = album(json, new QobuzNewReleasesItem());
            info.qobuz_id = album.id;
            info.title = album.title;
            info.artist_id = album.artist_id;
            info.artist_name = album.artist_name;
            info.image_large = album.image_large;
            info.genre_name = album.genre_name;
            info.label_name = album.label_name;
            info.media_count = album.media_count;
            info.tracks_count = album.tracks_count;
            info.duration = album.duration;
            info.maximum_bit_depth = album.maximum_bit_depth;
            info.maximum_sampling_rate = album.maximum_sampling_rate;
            info.hires = album.hires;
            detail.mAlbumInfoItem = info;
            JSONArray items = json.getJSONObject("tracks").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject t = items.getJSONObject(i);
                NewReleaseDetailTracks track = new NewReleaseDetailTracks();
                track.id = t.optString("id");
                track.title = t.optString("title");
                track.performer_name = t.has("performer") ? t.getJSONObject("performer").optString("name") : "";
                track.duration = t.optLong("duration");
                track.displayable = t.optBoolean("displayable", true);
                detail.mTracksList.add(track);
            }
            List<QobuzBaseItem> out = new ArrayList<>();
            out.add(detail);
            return out;
        });
    }

    /** Searches albums, tracks, artists and playlists at once. */
    public static void search(int offset, int limit, String query, LoadCallback callback) {
        load("catalog/search?query=" + enc(query) + "&offset=" + offset + "&limit=" + limit, callback, json -> {
            List<QobuzBaseItem> out = albums(json.getJSONObject("albums").getJSONArray("items"), true);
            out.addAll(tracks(json.getJSONObject("tracks").getJSONArray("items"), SearchTracksItem::new));
            out.addAll(artists(json.getJSONObject("artists").getJSONArray("items")));
            out.addAll(playlists(json.getJSONObject("playlists").getJSONArray("items")));
            return out;
        });
    }

    /** type is the id list's name: album_ids, track_ids or artist_ids. */
    public static void addFavorite(String type, String id, LoadCallback callback) {
        load("favorite/create?" + type + "=" + enc(id), callback, json -> new ArrayList<>());
    }

    public static void deleteFavorite(String type, String id, LoadCallback callback) {
        load("favorite/delete?" + type + "=" + enc(id), callback, json -> new ArrayList<>());
    }

    /** type: albums, tracks or artists. */
    public static void getUserFavorites(final String type, LoadCallback callback) {
        load("favorite/getUserFavorites?type=" + enc(type) + "&offset=0&limit=500", callback, json -> {
            JSONArray items = json.getJSONObject(type).getJSONArray("items");
            return type.equals("albums") ? albums(items, true) : type.equals("tracks") ? tracks(items, SearchTracksItem::new) : artists(items);
        });
    }

    /** The Qobuz playlists (featured public playlists). */
    public static void getPlaylists(int offset, int limit, LoadCallback callback) {
        load("playlist/getFeatured?type=editor-picks&offset=" + offset + "&limit=" + limit, callback,
                json -> playlists(json.getJSONObject("playlists").getJSONArray("items")));
    }

    public static void loadStreamingCharts(int offset, int limit, LoadCallback callback) {
        featured("most-streamed", offset, limit, callback, QobuzStreamingChartsItem::new);
    }

    /** The download charts. */
    public static void loadTracks(int offset, int limit, LoadCallback callback) {
        featured("best-sellers", offset, limit, callback, QobuzDownloadChartsItem::new);
    }

    /** Selected by Qobuz. */
    public static void getSelectedItems(int offset, int limit, LoadCallback callback) {
        featured("editor-picks", offset, limit, callback, QobuzSelectedByQobuzItem::new);
    }

    public static void loadSelectedByTheMedia(int offset, int limit, LoadCallback callback) {
        featured("press-awards", offset, limit, callback, QobuzSelectedByTheMediaItem::new);
    }

    /** Albums of a genre (an album page's similar albums). */
    public static void getAlbumsByGenre(String genreId, int offset, int limit, LoadCallback callback) {
        load("album/getFeatured?type=new-releases&genre_id=" + enc(genreId) + "&offset=" + offset + "&limit=" + limit, callback,
                json -> albums(json.getJSONObject("albums").getJSONArray("items"), true));
    }

    public static void searchAlbums(String query, int offset, int limit, LoadCallback callback) {
        load(searchPath("albums", query, offset, limit), callback, json -> albums(json.getJSONObject("albums").getJSONArray("items"), true));
    }

    public static void searchTracks(String query, int offset, int limit, LoadCallback callback) {
        load(searchPath("tracks", query, offset, limit), callback, json -> tracks(json.getJSONObject("tracks").getJSONArray("items"), SearchTracksItem::new));
    }

    public static void searchArtists(String query, int offset, int limit, LoadCallback callback) {
        load(searchPath("artists", query, offset, limit), callback, json -> artists(json.getJSONObject("artists").getJSONArray("items")));
    }

    public static void searchPlaylists(String query, int offset, int limit, LoadCallback callback) {
        load(searchPath("playlists", query, offset, limit), callback, json -> playlists(json.getJSONObject("playlists").getJSONArray("items")));
    }

    /** What the account bought, as one QobuzPurchasesItem (albums and tracks). */
    public static void getUserPurchases(LoadCallback callback) {
        load("purchase/getUserPurchases?offset=0&limit=500", callback, json -> {
            QobuzPurchasesItem item = new QobuzPurchasesItem();
            JSONArray albums = json.getJSONObject("albums").getJSONArray("items");
            for (int i = 0; i < albums.length(); i++) {
                QobuzPurchasesAlbumItem album = (QobuzPurchasesAlbumItem) album(albums.getJSONObject(i), new QobuzPurchasesAlbumItem());
                JSONArray path = albums.getJSONObject(i).optJSONArray("genres_list_ids");
                for (int j = 0; path != null && j < path.length(); j++) album.genre_path.add(path.getInt(j));
                item.mPurchasesAlbumList.add(album);
            }
            item.mPurchasesTrackList.addAll(tracks(json.getJSONObject("tracks").getJSONArray("items"), QobuzPurchasesTrackItem::new));
            List<QobuzBaseItem> out = new ArrayList<>();
            out.add(item);
            return out;
        });
    }

    /** The account's own playlists (and those it subscribed to). */
    public static void getUserPlaylists(boolean ownOnly, LoadCallback callback) {
        load("playlist/getUserPlaylists?offset=0&limit=500", callback, json -> playlists(json.getJSONObject("playlists").getJSONArray("items")));
    }

    /** A playlist's tracks (extra: tracks). */
    public static void getPlaylist(String extra, String playlistId, int offset, int limit, LoadCallback callback) {
        load("playlist/get?playlist_id=" + enc(playlistId) + "&extra=" + enc(extra) + "&offset=" + offset + "&limit=" + limit, callback,
                json -> tracks(json.getJSONObject("tracks").getJSONArray("items"), PlaylistDetailItem::new));
    }

    /** Creates a playlist holding the tracks (ids separated by commas); answers the new playlist. */
    public static void createPlaylistWithTracks(String name, String description, int isPublic, int isCollaborative, String trackIds, LoadCallback callback) {
        load(createPath(name, description, isPublic, isCollaborative) + "&track_ids=" + enc(trackIds), callback, QobuzApi::playlist);
    }

    /** Creates a playlist holding an album's tracks; answers the new playlist. */
    public static void createPlaylistWithAlbum(String name, String description, int isPublic, int isCollaborative, String albumId, LoadCallback callback) {
        load(createPath(name, description, isPublic, isCollaborative) + "&album_id=" + enc(albumId), callback, QobuzApi::playlist);
    }

    public static void addTracksToPlaylist(String playlistId, String trackIds, LoadCallback callback) {
        load("playlist/addTracks?playlist_id=" + enc(playlistId) + "&track_ids=" + enc(trackIds), callback, json -> new ArrayList<>());
    }

    public static void updatePlaylist(String playlistId, String name, boolean isPublic, boolean isCollaborative, LoadCallback callback) {
        load("playlist/update?playlist_id=" + enc(playlistId) + "&name=" + enc(name) + "&is_public=" + isPublic
                + "&is_collaborative=" + isCollaborative, callback, QobuzApi::playlist);
    }

    public static void deletePlaylist(String playlistId, LoadCallback callback) {
        load("playlist/delete?playlist_id=" + enc(playlistId), callback, json -> new ArrayList<>());
    }

    /** Ends the account's subscription to someone else's playlist. */
    public static void unfollowPlaylist(String playlistId, LoadCallback callback) {
        load("playlist/unsubscribe?playlist_id=" + enc(playlistId), callback, json -> new ArrayList<>());
    }

    private static String createPath(String name, String description, int isPublic, int isCollaborative) {
        return "playlist/create?name=" + enc(name) + "&description=" + enc(description) + "&is_public=" + isPublic + "&is_collaborative=" + isCollaborative;
    }

    private static List<QobuzBaseItem> playlist(JSONObject json) throws Exception {
        return playlists(new JSONArray().put(json));
    }

    private static String searchPath(String type, String query, int offset, int limit) {
        return "catalog/search?type=" + type + "&query=" + enc(query) + "&offset=" + offset + "&limit=" + limit;
    }

    private interface Row<T> {
        T make();
    }

    private static void featured(String type, int offset, int limit, LoadCallback callback, final Row<? extends QobuzNewReleasesItem> row) {
        load("album/getFeatured?type=" + type + "&offset=" + offset + "&limit=" + limit, callback, json -> {
            JSONArray items = json.getJSONObject("albums").getJSONArray("items");
            List<QobuzBaseItem> out = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) out.add(album(items.getJSONObject(i), row.make()));
            return out;
        });
    }

    private static void load(final String path, final LoadCallback callback, final Parser parser) {
        WORKERS.execute(() -> {
            List<QobuzBaseItem> result;
            try {
                result = parser.parse(get(path + "&app_id=" + enc(ApiConstants.APP_ID) + "&user_auth_token=" + enc(token())));
            } catch (QobuzException e) {
                callback.onError(e, e.code);
                return;
            } catch (Exception e) {
                callback.onError(e, -1);
                return;
            }
            callback.onSuccess(result);
        });
    }

    private static String token() {
        QobuzGetUserInfoItem user = AccountManager.getInstance().getUserInfo();
        return user == null ? "" : user.auth_token;
    }

    private static QobuzGetUserInfoItem userInfo(JSONObject user) {
        QobuzGetUserInfoItem item = new QobuzGetUserInfoItem();
        item.msg = "Auto_Define";
        item.id = user.optString("id");
        item.login = user.optString("login");
        JSONObject credential = user.optJSONObject("credential");
        JSONObject parameters = credential == null ? null : credential.optJSONObject("parameters");
        if (parameters != null) {
            item.credentialItem.parameters_hires_purchases_streaming = parameters.optBoolean("hires_purchases_streaming");
            item.credentialItem.parameters_hires_streaming = parameters.optBoolean("hires_streaming");
        }
        return item;
    }

    private static List<QobuzBaseItem> albums(JSONArray items, boolean searched) throws Exception {
        List<QobuzBaseItem> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
            out.add(album(items.getJSONObject(i), searched ? new SearchAlbumsItem() : new QobuzNewReleasesItem()));
        return out;
    }

    private static QobuzNewReleasesItem album(JSONObject a, QobuzNewReleasesItem item) {
        item.id = a.optString("id");
        item.title = a.optString("title");
        JSONObject artist = a.optJSONObject("artist");
        if (artist != null) {
            item.artist_id = artist.optString("id");
            item.artist_name = artist.optString("name");
        }
        JSONObject genre = a.optJSONObject("genre");
        if (genre != null) {
            item.genre_id = genre.optString("id");
            item.genre_name = genre.optString("name");
        }
        JSONObject image = a.optJSONObject("image");
        if (image != null) {
            item.image_large = image.optString("large");
            item.image_extralarge = image.optString("extralarge", item.image_large);
        }
        JSONObject label = a.optJSONObject("label");
        if (label != null) item.label_name = label.optString("name");
        item.released_at = a.optString("released_at");
        item.media_count = a.optString("media_count");
        item.tracks_count = a.optString("tracks_count");
        item.duration = a.optLong("duration");
        item.maximum_bit_depth = a.optString("maximum_bit_depth");
        item.maximum_sampling_rate = a.optString("maximum_sampling_rate");
        item.hires = a.optBoolean("hires");
        return item;
    }

    private static List<QobuzBaseItem> tracks(JSONArray items, Row<? extends SearchTracksItem> row) throws Exception {
        List<QobuzBaseItem> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject t = items.getJSONObject(i);
            SearchTracksItem track = row.make();
            track.id = t.optString("id");
            track.title = t.optString("title");
            track.duration = t.optLong("duration");
            track.displayable = t.optBoolean("displayable", true);
            JSONObject performer = t.optJSONObject("performer");
            if (performer != null) {
                track.album_artist_id = performer.optString("id");
                track.album_artist_name = performer.optString("name");
            }
            JSONObject album = t.optJSONObject("album");
            if (album != null) {
                track.album_id = album.optString("id");
                track.album_title = album.optString("title");
                JSONObject image = album.optJSONObject("image");
                if (image != null) track.image_large = image.optString("large");
                JSONArray path = album.optJSONArray("genres_list_ids");
                for (int j = 0; path != null && j < path.length(); j++) track.album_genre_path.add(path.getInt(j));
            }
            out.add(track);
        }
        return out;
    }

    private static List<QobuzBaseItem> artists(JSONArray items) throws Exception {
        List<QobuzBaseItem> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject a = items.getJSONObject(i);
            SearchArtistsItem artist = new SearchArtistsItem();
            artist.id = a.optString("id");
            artist.name = a.optString("name");
            artist.title = artist.name;
            artist.albums_count = a.optString("albums_count");
            out.add(artist);
        }
        return out;
    }

    private static List<QobuzBaseItem> playlists(JSONArray items) throws Exception {
        List<QobuzBaseItem> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject p = items.getJSONObject(i);
            QobuzPlaylistItem playlist = new QobuzPlaylistItem();
            playlist.id = p.optString("id");
            playlist.name = p.optString("name");
            playlist.title = playlist.name;
            JSONObject owner = p.optJSONObject("owner");
            if (owner != null) {
                playlist.owner_id = owner.optString("id");
                playlist.owner_name = owner.optString("name");
            }
            playlist.tracks_count = p.optString("tracks_count");
            playlist.duration = p.optLong("duration");
            playlist.is_public = p.optBoolean("is_public");
            playlist.is_collaborative = p.optBoolean("is_collaborative");
            out.add(playlist);
        }
        return out;
    }

    private static JSONObject get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
        }
        conn.disconnect();
        String text = body.toString("UTF-8");
        if (code >= 400) throw new QobuzException(code, text);
        return new JSONObject(text);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
