/*
 * Each public call builds the path of an API method with its query, and load runs it on the shared
 * thread pool. get fetches baseUrl plus the path with the app id and the signed-in token appended,
 * a Parser lambda maps the JSON to QobuzBaseItem rows through the shared album, tracks, artists
 * and playlists mappers, and the LoadCallback gets the list or the error with its HTTP status.
 * Sign-in goes through the current speaker instead: sendAccount hands it credentials via
 * createQueue, getUserInfo reads back its account, and loadAccount completes that account from the
 * API. The token is read from AccountManager on every request, so a sign-in or sign-out changes
 * what later calls send.
 */
package com.galsaza.action.qobuz;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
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
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesAlbumItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchMainItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;

import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;

import com.zentalia.lpmdpkit.bean.LPAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.c.a.a.z.e;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Qobuz web API (base address from the setting qobuz.api.base): sign-in, the
 * catalogue (new releases, charts, the selected-by lists, playlists), search, favourites,
 * purchases and the account's playlists. Each request runs on a worker thread and answers
 * its callback there; the pages move the result to their own handlers.
 */
public class QobuzApi {

    /**
     * httpCode is the API's error status, or -1 when the failure was not an error status, such as
     * a network or parsing failure.
     */
    public interface LoadCallback {
        void onSuccess(List<QobuzBaseItem> results);

        void onError(Throwable e, int httpCode);
    }

    /** Whether an album or artist is among the account's favourites. */
    public interface QobuzPlaylistCallback {
        void onResult(boolean favorite);

        void onFailure(Exception e);
    }

    public interface QobuzLoginCallback {
        void onSuccess(QobuzGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    /** The API answered an error status. */
    public static class QobuzException extends IOException {
        /**
         * The HTTP status, 400 or more, that get saw, or 401 from login; the message is the error
         * body text or the speaker's msg.
         */
        public final int code;

        QobuzException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Maps one API answer to the rows passed to onSuccess; any exception it throws becomes onError
     * with -1.
     */
    private interface Parser {
        List<QobuzBaseItem> parse(JSONObject json) throws Exception;
    }

    /**
     * A cached pool reuses idle threads or starts new ones, so requests run concurrently and their
     * callbacks may arrive in any order.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public static String baseUrl() {
        // Read on every request, so a changed system property takes effect on the next call; the
        // default is a loopback address.
        return System.getProperty("qobuz.api.base", "http://127.0.0.1:8102/api.json/0.2/");
    }

    /**
     * Signs in on the current speaker: the account (its password as encryptPwd gives it) goes to
     * the speaker in a queue context of the source, the speaker signs in at the service itself and
     * keeps the token; the speaker's account (getUserInfo:source) with the account's details from
     * the API is the answer.
     */
    public static void login(final String source, final String username, final String password, String extra, final QobuzLoginCallback callback) {
        // The current speaker is read once here; a null speaker makes sendAccount fail with "no
        // speaker".
        final DeviceItem device = WAApplication.appInstance.currentDevice;
        sendAccount(device, source, username, password, extra, new QobuzLoginCallback() {
            @Override
            public void onSuccess(QobuzGetUserInfoItem item) {
                // The speaker's msg must be exactly Auto_Define. Anything else, e.g. "not login",
                // fails as a 401 carrying that msg.
                if (!"Auto_Define".equals(item.msg)) {
                    callback.onFailure(new QobuzException(401, item.msg));
                    return;
                }
                // The speaker's token is then used to read the account from the API, so the final
                // item is built from the API's answer plus this token.
                loadAccount(item.auth_token, callback);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** Hands the speaker an account of the source (an empty one signs it out); answers the speaker's account. */
    private static void sendAccount(final DeviceItem device, final String source, String username, String password, String proxy, final QobuzLoginCallback callback) {
        // A missing device, or no service for its uuid, ends at onFailure without contacting the
        // speaker.
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        // The source names both the list and its SourceName, and the user values pass through e.b;
        // loadUserInfo sends all three empty.
        String context = "<?xml version=\"1.0\"?><PlayList><ListName>" + source + "</ListName><ListInfo><SourceName>" + source
                + "</SourceName><Login_username>" + e.b(username) + "</Login_username><Login_password>" + e.b(password)
                + "</Login_password><Http_proxy>" + e.b(proxy) + "</Http_proxy></ListInfo></PlayList>";
        service.createQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // The speaker is asked for its account only after the queue is accepted, so the
                // answer comes after the hand-over.
                getUserInfo(device, source, callback);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** Reads the account a sign-in token belongs to (the web sign-in's answer). */
    public static void loadAccount(final String token, final QobuzLoginCallback callback) {
        // This bypasses load, which would append the saved account's token instead of the one just
        // given.
        WORKERS.execute(() -> {
            try {
                QobuzGetUserInfoItem item = userInfo(get("user/get?app_id=" + enc(ApiConstants.APP_ID) + "&user_auth_token=" + enc(token)));
                // userInfo sets no token, so the token used for the request is stored on the item.
                item.auth_token = token;
                callback.onSuccess(item);
            } catch (Exception e) {
                // Any failure, including a QobuzException for an error status, goes to onFailure.
                callback.onFailure(e);
            }
        });
    }

    /** Asks the speaker which account of the source it is signed in to (msg "not login" for none). */
    public static void getUserInfo(final DeviceItem device, String source, final QobuzLoginCallback callback) {
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Fields missing from the speaker's JSON become empty strings through
                    // optString, so a speaker signed in to nothing still yields an item; a body
                    // that is not JSON goes to onFailure.
                    JSONObject json = new JSONObject(((ResponseData) result).body);
                    QobuzGetUserInfoItem item = new QobuzGetUserInfoItem();
                    item.msg = json.optString("msg");
                    item.username = json.optString("Login_username");
                    // login is set to the same user name the speaker reports.
                    item.login = item.username;
                    item.auth_token = json.optString("user_auth_token");
                    // The item is tagged with the speaker's UUID, which
                    // AccountManager.getUserInfo(guid) compares to match the account to that
                    // speaker.
                    item.guid = device.devInfoExt.getDeviceUUID();
                    callback.onSuccess(item);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** As getUserInfo(DeviceItem, ...), for a caller holding the speaker's service (none: the failure). */
    public static void getUserInfo(DeviceService service, String source, QobuzLoginCallback callback) {
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        // service.getDevice() supplies the DeviceItem that the other overload needs.
        getUserInfo(service.getDevice(), source, callback);
    }

    /** Signs out: the speaker and the phone forget the account, the open pages are told, and the callback gets it as signed out. */
    public static void loadUserInfo(final String source, final QobuzLoginCallback callback) {
        // Signs the current speaker out by sending empty credentials. Whether that step succeeds
        // or fails, the phone's copy is cleared all the same.
        sendAccount(WAApplication.appInstance.currentDevice, source, "", "", "", new QobuzLoginCallback() {
            @Override
            public void onSuccess(QobuzGetUserInfoItem item) {
                forget(callback);
            }

            @Override
            public void onFailure(Throwable error) {
                forget(callback);
            }
        });
    }

    /**
     * Runs on the pool. Saving null writes Gson's text "null", which getUserInfo later reads back
     * as null, so both memory and the saved copy end up with no account. The answer is a fresh
     * item whose msg is "not login", posted after the login-status message.
     */
    private static void forget(final QobuzLoginCallback callback) {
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

    /**
     * Whether the next lists are re-read from the service rather than kept: this client keeps no
     * lists and always reads them, so it only answers the callback, if one is given.
     */
    public static void setRefreshMode(boolean refresh, LoadCallback callback) {
        if (callback != null) callback.onSuccess(new ArrayList<>());
    }

    public static void getNewReleases(int limit, int offset, LoadCallback callback) {
        // Limit and offset pass through unchanged; genreFilter appends the main page's chosen
        // genres, so this list follows that filter.
        load("album/getFeatured?type=new-releases&limit=" + limit + "&offset=" + offset + genreFilter(), callback,
                json -> albums(json.getJSONObject("albums").getJSONArray("items"), false));
    }

    public static void getAlbumDetail(String albumId, LoadCallback callback) {
        // Asks for at most 500 tracks in one answer, so an album with more tracks gets only that
        // many in mTracksList.
        load("album/get?album_id=" + enc(albumId) + "&offset=0&limit=500", callback, json -> {
            NewReleaseDetailItem detail = new NewReleaseDetailItem();
            NewReleaseDetailAlbumInfoItem info = new NewReleaseDetailAlbumInfoItem();
            // album fills a throwaway QobuzNewReleasesItem from the same JSON, and its fields are
            // then copied onto the detail's info object.
            QobuzNewReleasesItem album = album(json, new QobuzNewReleasesItem());
            info.id = album.id;
            info.qobuz_id = album.id;
            JSONArray goodies = json.optJSONArray("goodies");
            // Only the first goodie's original_url is kept; with no goodies the field stays as it
            // was.
            if (goodies != null && goodies.length() > 0) info.goodies_original_url = goodies.getJSONObject(0).optString("original_url");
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
            // A missing tracks object throws, so the whole call ends in onError with -1 rather
            // than answering an album without tracks.
            JSONArray items = json.getJSONObject("tracks").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject t = items.getJSONObject(i);
                NewReleaseDetailTracks track = new NewReleaseDetailTracks();
                track.id = t.optString("id");
                track.title = t.optString("title");
                // A track without a performer gets an empty performer name.
                track.performer_name = t.has("performer") ? t.getJSONObject("performer").optString("name") : "";
                track.duration = t.optLong("duration");
                // Tracks count as displayable when the field is absent.
                track.displayable = t.optBoolean("displayable", true);
                detail.mTracksList.add(track);
            }
            List<QobuzBaseItem> out = new ArrayList<>();
            // The detail is answered as a one-element list.
            out.add(detail);
            return out;
        });
    }

    /** Searches albums, tracks, artists and playlists at once; answers one SearchMainItem. */
    public static void search(int offset, int limit, String query, LoadCallback callback) {
        // One request without a type returns all four groups. Each *Data helper needs its group
        // object to be present, or the whole search fails with -1.
        load("catalog/search?query=" + enc(query) + "&offset=" + offset + "&limit=" + limit, callback, json -> {
            SearchMainItem main = new SearchMainItem();
            main.albumsData = albumsData(json);
            main.tracksData = tracksData(json);
            main.artistsData = artistsData(json);
            main.playlistsData = playlistsData(json);
            // The flags come from the items returned for this offset, not from total, e.g. an
            // answer with total 40 but no albums at this offset sets bExistAlbums false.
            main.bExistAlbums = !main.albumsData.mAlbumItemsList.isEmpty();
            main.bExistTracks = !main.tracksData.mTracksItemList.isEmpty();
            main.bExistArtists = !main.artistsData.mArtistsItemList.isEmpty();
            main.bExistPlaylists = !main.playlistsData.mPlaylistsItemsList.isEmpty();
            // bExistData is true when any of the four groups has at least one item.
            main.bExistData = main.bExistAlbums || main.bExistTracks || main.bExistArtists || main.bExistPlaylists;
            return one(main);
        });
    }

    /** type is the id list's name: album_ids, track_ids or artist_ids. */
    public static void addFavorite(String type, String id, LoadCallback callback) {
        // type becomes the parameter's name, so "album_ids" with id 123 gives
        // favorite/create?album_ids=123. The answer body is ignored and onSuccess gets an empty
        // list.
        load("favorite/create?" + type + "=" + enc(id), callback, json -> new ArrayList<>());
    }

    public static void deleteFavorite(String type, String id, LoadCallback callback) {
        load("favorite/delete?" + type + "=" + enc(id), callback, json -> new ArrayList<>());
    }

    /** type: albums, tracks or artists. */
    public static void getUserFavorites(final String type, LoadCallback callback) {
        // The same type string names the JSON object that is read back, e.g. "albums" reads
        // json.albums.items.
        load("favorite/getUserFavorites?type=" + enc(type) + "&offset=0&limit=500", callback, json -> {
            JSONArray items = json.getJSONObject(type).getJSONArray("items");
            // albums maps to SearchAlbumsItem rows and tracks to SearchTracksItem; any other type
            // is read as artists.
            return type.equals("albums") ? albums(items, true) : type.equals("tracks") ? tracks(items, SearchTracksItem::new) : artists(items);
        });
    }

    /** Whether the album or artist (type: album or artist) is among the account's favourites. */
    public static void checkFavorite(String type, final String id, final QobuzPlaylistCallback callback) {
        // Appends s to the type, so album becomes albums. At most 500 favourites are fetched, and
        // the id is compared with each row's getId().
        getUserFavorites(type + "s", new LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                boolean found = false;
                for (QobuzBaseItem item : results) {
                    // The loop does not stop at the first match; the result is the same either
                    // way.
                    if (id.equals(item.getId())) found = true;
                }
                callback.onResult(found);
            }

            @Override
            public void onError(Throwable e, int httpCode) {
                // A Throwable that is not an Exception is wrapped so the callback's Exception
                // parameter can take it; the HTTP code is dropped.
                callback.onFailure(e instanceof Exception ? (Exception) e : new Exception(e));
            }
        });
    }

    /** The signed-in account as the speaker's play lists carry it. */
    public static LPAccount getAccount() {
        // The source is always Qobuz; without a signed-in account the other fields stay unset.
        LPAccount account = new LPAccount();
        account.setSource("Qobuz");
        QobuzGetUserInfoItem user = AccountManager.getInstance().getUserInfo();
        if (user != null) {
            account.setUserId(user.id);
            account.setUserName(user.username);
            account.setToken(user.auth_token);
        }
        return account;
    }

    /** The Qobuz playlists (featured public playlists). */
    public static void getPlaylists(int offset, int limit, LoadCallback callback) {
        // Uses the same editor-picks type as getSelectedItems, but on playlist/getFeatured rather
        // than album/getFeatured, and without the genre filter.
        load("playlist/getFeatured?type=editor-picks&offset=" + offset + "&limit=" + limit, callback,
                json -> playlists(json.getJSONObject("playlists").getJSONArray("items")));
    }

    public static void loadStreamingCharts(int offset, int limit, LoadCallback callback) {
        // The charts and selections differ only in the featured type and in the row class created
        // for each album.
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
        // No genreFilter here: the given genre id alone narrows the new releases.
        load("album/getFeatured?type=new-releases&genre_id=" + enc(genreId) + "&offset=" + offset + "&limit=" + limit, callback,
                json -> albums(json.getJSONObject("albums").getJSONArray("items"), true));
    }

    /** The see-all pages' searches: each answers one Search*Data. */
    public static void searchAlbums(String query, int offset, int limit, LoadCallback callback) {
        load(searchPath("albums", query, offset, limit), callback, json -> one(albumsData(json)));
    }

    public static void searchTracks(String query, int offset, int limit, LoadCallback callback) {
        load(searchPath("tracks", query, offset, limit), callback, json -> one(tracksData(json)));
    }

    public static void searchArtists(String query, int offset, int limit, LoadCallback callback) {
        load(searchPath("artists", query, offset, limit), callback, json -> one(artistsData(json)));
    }

    public static void searchPlaylists(String query, int offset, int limit, LoadCallback callback) {
        load(searchPath("playlists", query, offset, limit), callback, json -> one(playlistsData(json)));
    }

    /**
     * Each *Data helper reads total and the items from one group object of the search answer. The
     * casts hold because each passes a row factory that creates that exact class, e.g. albums(...,
     * true) makes SearchAlbumsItem.
     */
    private static SearchAlbumsData albumsData(JSONObject json) throws Exception {
        SearchAlbumsData data = new SearchAlbumsData();
        data.total = json.getJSONObject("albums").optInt("total");
        for (QobuzBaseItem item : albums(json.getJSONObject("albums").getJSONArray("items"), true)) data.mAlbumItemsList.add((SearchAlbumsItem) item);
        return data;
    }

    private static SearchTracksData tracksData(JSONObject json) throws Exception {
        SearchTracksData data = new SearchTracksData();
        data.total = json.getJSONObject("tracks").optInt("total");
        for (QobuzBaseItem item : tracks(json.getJSONObject("tracks").getJSONArray("items"), SearchTracksItem::new)) data.mTracksItemList.add((SearchTracksItem) item);
        return data;
    }

    private static SearchArtistsData artistsData(JSONObject json) throws Exception {
        SearchArtistsData data = new SearchArtistsData();
        data.total = json.getJSONObject("artists").optInt("total");
        for (QobuzBaseItem item : artists(json.getJSONObject("artists").getJSONArray("items"))) data.mArtistsItemList.add((SearchArtistsItem) item);
        return data;
    }

    private static SearchPlaylistsData playlistsData(JSONObject json) throws Exception {
        SearchPlaylistsData data = new SearchPlaylistsData();
        data.total = json.getJSONObject("playlists").optInt("total");
        for (QobuzBaseItem item : playlists(json.getJSONObject("playlists").getJSONArray("items"), SearchPlaylistsItem::new))
            data.mPlaylistsItemsList.add((SearchPlaylistsItem) item);
        return data;
    }

    /**
     * Wraps a single result so that calls answering one object still fit the list callback.
     */
    private static List<QobuzBaseItem> one(QobuzBaseItem item) {
        List<QobuzBaseItem> out = new ArrayList<>();
        out.add(item);
        return out;
    }

    /** What the account bought, as one QobuzPurchasesItem (albums and tracks). */
    public static void getUserPurchases(LoadCallback callback) {
        // One request with limit 500 fills both the album list and the track list.
        load("purchase/getUserPurchases?offset=0&limit=500", callback, json -> {
            QobuzPurchasesItem item = new QobuzPurchasesItem();
            JSONArray albums = json.getJSONObject("albums").getJSONArray("items");
            for (int i = 0; i < albums.length(); i++) {
                // The cast holds because album returns the object it was given, here a
                // QobuzPurchasesAlbumItem.
                QobuzPurchasesAlbumItem album = (QobuzPurchasesAlbumItem) album(albums.getJSONObject(i), new QobuzPurchasesAlbumItem());
                JSONArray path = albums.getJSONObject(i).optJSONArray("genres_list_ids");
                // A missing genres_list_ids leaves genre_path empty.
                for (int j = 0; path != null && j < path.length(); j++) album.genre_path.add(path.getInt(j));
                item.mPurchasesAlbumList.add(album);
            }
            // Track rows are mapped by tracks as QobuzPurchasesTrackItem.
            item.mPurchasesTrackList.addAll(tracks(json.getJSONObject("tracks").getJSONArray("items"), QobuzPurchasesTrackItem::new));
            List<QobuzBaseItem> out = new ArrayList<>();
            out.add(item);
            return out;
        });
    }

    /** The account's own playlists (and those it subscribed to). */
    public static void getUserPlaylists(boolean ownOnly, LoadCallback callback) {
        // Asks for up to 500 playlists in one page.
        load("playlist/getUserPlaylists?offset=0&limit=500", callback, json -> playlists(json.getJSONObject("playlists").getJSONArray("items")));
    }

    /** A playlist's tracks (extra: tracks). */
    public static void getPlaylist(String extra, String playlistId, int offset, int limit, LoadCallback callback) {
        // extra is passed to the API as given, e.g. "tracks". The rows are read from
        // json.tracks.items as PlaylistDetailItem; the playlist's own fields are not mapped.
        load("playlist/get?playlist_id=" + enc(playlistId) + "&extra=" + enc(extra) + "&offset=" + offset + "&limit=" + limit, callback,
                json -> tracks(json.getJSONObject("tracks").getJSONArray("items"), PlaylistDetailItem::new));
    }

    /** Creates a playlist holding the tracks (ids separated by commas); answers the new playlist. */
    public static void createPlaylistWithTracks(String name, String description, int isPublic, int isCollaborative, String trackIds, LoadCallback callback) {
        // The created playlist is answered through playlist, which wraps the single JSON object so
        // that the list mapper can read it.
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
        // The booleans are written as true or false, while createPath writes its flags as the
        // numbers given.
        load("playlist/update?playlist_id=" + enc(playlistId) + "&name=" + enc(name) + "&is_public=" + isPublic
                + "&is_collaborative=" + isCollaborative, callback, QobuzApi::playlist);
    }

    public static void deletePlaylist(String playlistId, LoadCallback callback) {
        load("playlist/delete?playlist_id=" + enc(playlistId), callback, json -> new ArrayList<>());
    }

    /** Subscribes the account to someone else's playlist. */
    public static void subscribePlaylist(String playlistId, LoadCallback callback) {
        load("playlist/subscribe?playlist_id=" + enc(playlistId), callback, json -> new ArrayList<>());
    }

    /** Ends the account's subscription to someone else's playlist. */
    public static void unsubscribePlaylist(String playlistId, LoadCallback callback) {
        load("playlist/unsubscribe?playlist_id=" + enc(playlistId), callback, json -> new ArrayList<>());
    }

    /** An artist and its albums (extra: albums), as one ArtistAlbumItem. */
    public static void getArtistAlbums(String artistId, String extra, int offset, int limit, LoadCallback callback) {
        // artist/get answers the artist object at the top level; its albums are mapped by album
        // into ArtistAlbumTracks rows.
        load("artist/get?artist_id=" + enc(artistId) + "&extra=" + enc(extra) + "&offset=" + offset + "&limit=" + limit, callback, json -> {
            ArtistAlbumItem artist = new ArtistAlbumItem();
            artist.id = json.optString("id");
            artist.name = json.optString("name");
            artist.title = artist.name;
            artist.artist = artist.name;
            // albums_count defaults to "0" here, while the other artist mappers leave it empty.
            artist.albums_count = json.optString("albums_count", "0");
            JSONObject biography = json.optJSONObject("biography");
            // Only the biography's content text is kept; with no biography the field stays
            // untouched.
            if (biography != null) artist.biography = biography.optString("content");
            JSONArray albums = json.getJSONObject("albums").getJSONArray("items");
            for (int i = 0; i < albums.length(); i++) artist.mArtistAlbumTrackses.add(album(albums.getJSONObject(i), new ArtistAlbumTracks()));
            List<QobuzBaseItem> out = new ArrayList<>();
            out.add(artist);
            return out;
        });
    }

    public static void getSimilarArtists(String artistId, int offset, int limit, LoadCallback callback) {
        load("artist/getSimilarArtists?artist_id=" + enc(artistId) + "&offset=" + offset + "&limit=" + limit, callback, json -> {
            List<QobuzBaseItem> out = new ArrayList<>();
            JSONArray items = json.getJSONObject("artists").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                SimilarArtistItem artist = new SimilarArtistItem();
                artist.id = items.getJSONObject(i).optString("id");
                artist.name = items.getJSONObject(i).optString("name");
                artist.title = artist.name;
                artist.albums_count = items.getJSONObject(i).optString("albums_count");
                out.add(artist);
            }
            return out;
        });
    }

    /** The catalogue's genres (GenresItem). */
    public static void getGenres(LoadCallback callback) {
        // At most 100 genres are requested; each becomes a GenresItem with its name in title.
        load("genre/list?offset=0&limit=100", callback, json -> {
            List<QobuzBaseItem> out = new ArrayList<>();
            JSONArray items = json.getJSONObject("genres").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                GenresItem genre = new GenresItem();
                genre.id = items.getJSONObject(i).optString("id");
                genre.title = items.getJSONObject(i).optString("name");
                out.add(genre);
            }
            return out;
        });
    }

    /** The account's favourite artists (the artist page checks whether its artist is one). */
    public static void getArtistGroup(String artistId, LoadCallback callback) {
        getUserFavorites("artists", callback);
    }

    private static String createPath(String name, String description, int isPublic, int isCollaborative) {
        // name and description are encoded; the flags are appended as numbers, such as 0 or 1.
        return "playlist/create?name=" + enc(name) + "&description=" + enc(description) + "&is_public=" + isPublic + "&is_collaborative=" + isCollaborative;
    }

    private static List<QobuzBaseItem> playlist(JSONObject json) throws Exception {
        // Reuses the list mapper for a single playlist object by wrapping it in a one-element
        // array.
        return playlists(new JSONArray().put(json));
    }

    private static String searchPath(String type, String query, int offset, int limit) {
        // type limits the search to one group, e.g. searchPath("albums", "a b", 0, 20) gives
        // catalog/search?type=albums&query=a+b&offset=0&limit=20.
        return "catalog/search?type=" + type + "&query=" + enc(query) + "&offset=" + offset + "&limit=" + limit;
    }

    /**
     * Factory for the row object a shared mapper fills, so one mapper serves several row classes.
     */
    private interface Row<T> {
        T make();
    }

    /**
     * album fills and returns the object from row.make(), so the row class decides which item type
     * the page receives.
     */
    private static void featured(String type, int offset, int limit, LoadCallback callback, final Row<? extends QobuzNewReleasesItem> row) {
        load("album/getFeatured?type=" + type + "&offset=" + offset + "&limit=" + limit + genreFilter(), callback, json -> {
            JSONArray items = json.getJSONObject("albums").getJSONArray("items");
            List<QobuzBaseItem> out = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) out.add(album(items.getJSONObject(i), row.make()));
            return out;
        });
    }

    /** The main page's genre filter (the chosen genres' ids), for its album lists. */
    private static String genreFilter() {
        String ids = AccountManager.getInstance().getSelectedIds();
        // Empty when no genre was chosen, which leaves the path unfiltered. Otherwise the comma
        // list is encoded as one value, e.g. "10,64" gives &genre_ids=10%2C64.
        return ids.isEmpty() ? "" : "&genre_ids=" + enc(ids);
    }

    private static void load(final String path, final LoadCallback callback, final Parser parser) {
        WORKERS.execute(() -> {
            List<QobuzBaseItem> result;
            try {
                // Every path already starts its query with ?, so the app id and token are appended
                // with &. Without an account, the token is sent as an empty value.
                result = parser.parse(get(path + "&app_id=" + enc(ApiConstants.APP_ID) + "&user_auth_token=" + enc(token())));
            } catch (QobuzException e) {
                callback.onError(e, e.code);
                return;
            } catch (Exception e) {
                callback.onError(e, -1);
                return;
            }
            // onSuccess is called outside the try, so an exception thrown by the callback itself
            // is not turned into onError.
            callback.onSuccess(result);
        });
    }

    private static String token() {
        QobuzGetUserInfoItem user = AccountManager.getInstance().getUserInfo();
        // With no saved account this gives ""; a null auth_token is passed on, and enc turns it
        // into "".
        return user == null ? "" : user.auth_token;
    }

    private static QobuzGetUserInfoItem userInfo(JSONObject user) {
        QobuzGetUserInfoItem item = new QobuzGetUserInfoItem();
        // msg is set to Auto_Define, the same value the speaker reports when it is signed in, so
        // login's check and the callers treat the item as signed in.
        item.msg = "Auto_Define";
        item.id = user.optString("id");
        item.login = user.optString("login");
        JSONObject credential = user.optJSONObject("credential");
        // Both levels are optional; without them the credential flags keep their defaults.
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
        // Only an all-digit id sets the numeric song_id and album_id, e.g. "0825646" sets both to
        // 825646; an id with letters leaves them unchanged.
        if (item.id.matches("\\d+")) item.song_id = item.album_id = Long.parseLong(item.id);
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
            // extralarge falls back to the large image when it is absent.
            item.image_extralarge = image.optString("extralarge", item.image_large);
        }
        JSONObject label = a.optJSONObject("label");
        if (label != null) item.label_name = label.optString("name");
        item.released_at = a.optString("released_at");
        // release_date_original falls back to released_at.
        item.release_date_original = a.optString("release_date_original", item.released_at);
        item.media_count = a.optString("media_count");
        item.tracks_count = a.optString("tracks_count");
        item.duration = a.optLong("duration");
        item.maximum_bit_depth = a.optString("maximum_bit_depth");
        item.maximum_sampling_rate = a.optString("maximum_sampling_rate");
        item.hires = a.optBoolean("hires");
        return item;
    }

    /**
     * Shared by search, favourites, purchases and playlist tracks. The factory picks the subclass,
     * and the album fields come from the track's nested album object.
     */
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
                // The album's genres_list_ids are appended in order to the row's genre path.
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
            // title is set to the name as well.
            artist.title = artist.name;
            artist.albums_count = a.optString("albums_count");
            out.add(artist);
        }
        return out;
    }

    private static List<QobuzBaseItem> playlists(JSONArray items) throws Exception {
        return playlists(items, QobuzPlaylistItem::new);
    }

    private static List<QobuzBaseItem> playlists(JSONArray items, Row<? extends QobuzPlaylistItem> row) throws Exception {
        List<QobuzBaseItem> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject p = items.getJSONObject(i);
            QobuzPlaylistItem playlist = row.make();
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
            JSONArray images = p.optJSONArray("images");
            if (images != null && images.length() > 0) {
                // Every image URL of the playlist is kept in order; with no images, image_large is
                // not set.
                playlist.image_large = new String[images.length()];
                for (int j = 0; j < images.length(); j++) playlist.image_large[j] = images.optString(j);
            }
            out.add(playlist);
        }
        return out;
    }

    private static JSONObject get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        // Allows 10 s to connect and 15 s to read; a timeout throws and load reports it with -1.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        int code = conn.getResponseCode();
        // From 400 up, the error stream is read so its text can go into the QobuzException; it may
        // be null, which the null checks allow for.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (in != null) {
                byte[] buf = new byte[8192];
                // Copies the whole body in 8 KiB chunks until read returns -1.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
        } finally {
            if (in != null) in.close();
            // Closing and disconnecting happen even when reading fails.
            conn.disconnect();
        }
        String text = body.toString("UTF-8");
        // The error body becomes the message; any other body must parse as a JSON object, or the
        // JSONException fails the call.
        if (code >= 400) throw new QobuzException(code, text);
        return new JSONObject(text);
    }

    private static String enc(String s) {
        try {
            // null is encoded as an empty value; spaces become + and reserved characters become
            // percent escapes.
            return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }
}
