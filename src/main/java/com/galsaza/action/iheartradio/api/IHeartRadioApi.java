/*
 * Calls an HTTP JSON API for iHeartRadio accounts, stations, podcasts and search. Every call goes
 * through request, which runs one request on a new thread and posts the outcome to the main
 * thread. There a Reply turns the body into a result, and any exception, from the network or from
 * the Reply, goes to a failure ResultCallback. The helpers list, paged, done and response adapt
 * Reply to the public callback types. profileId reads the account saved in
 * IHeartRadioAccountManager, so profile-bound calls depend on an account being saved there first.
 * Favourites, artist names and the category and genre lists are static caches, written on the main
 * thread under the class lock.
 */
package com.galsaza.action.iheartradio.api;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.model.newiheartradio.IHeartRadioSignInResult;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.IHeartCategory;
import com.galsaza.model.newiheartradio.model.IHeartRadioArtist;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.model.newiheartradio.model.IHeartRadioItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcast;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcastInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioSong;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioTrack;
import com.galsaza.model.newiheartradio.model.LiveRadioCategory;
import com.galsaza.model.newiheartradio.model.LiveRadioStation;
import com.galsaza.model.newiheartradio.model.StationGroup;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The iHeartRadio web API for the speaker's signed-in account. The base address comes from the
 * setting "iheartradio.api.base" (a system property); favourites are kept per speaker uuid.
 */
public class IHeartRadioApi {

    /**
     * pageEnd carries whatever flag the caller passed to list; loadFavorites passes true.
     */
    public interface ItemListCallback<T> {
        void onSuccess(List<T> data, boolean pageEnd);

        void onFailure(Throwable err);
    }

    /** A page of a list asked for by key (a search word, a category, a station). */
    public interface PagedCallback<T, K> {
        /**
         * key and append are passed through unchanged, so a receiver can match a page to its
         * request and decide whether to append or replace.
         */
        void onResults(K key, List<T> data, boolean append);

        void onError(K key, Throwable err);
    }

    public interface ArtistInfoCallback<T> {
        /**
         * loadArtistInfo passes false for fromCache.
         */
        void onSuccess(String artistId, T artistName, boolean fromCache);

        void onFailure(Throwable err, String artistId);
    }

    public interface StreamUrlCallback {
        void onSuccess(Object object);

        void onFailure(Throwable err);
    }

    public interface SignInCallback {
        void onSuccess(IHeartRadioSignInResult result);

        void onFailure(Throwable throwable);
    }

    /**
     * onReply may throw; request catches the exception and passes it to the failure callback, so a
     * bad body never crashes the main thread.
     */
    private interface Reply {
        void onReply(String body) throws Exception;
    }

    /**
     * Both outcomes of request are posted through this handler, so every public callback runs on
     * the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Keyed by speaker uuid. Each successful loadFavorites replaces the whole entry.
     */
    private static final Map<String, List<IHeartRadioFavorite>> favorites = new HashMap<>();
    /**
     * Filled by loadArtistInfo. Names are cached even when empty.
     */
    private static final Map<String, String> artistNames = new HashMap<>();
    /**
     * Null until their first successful load; the getCached methods can return null.
     */
    private static List<LiveRadioCategory> liveCategories;
    private static List<IHeartCategory> podcastCategories;
    private static List<IHeartRadioStation> customGenres;

    public static String base() {
        // The default ends in "/" and paths are appended with no leading slash, so an overriding
        // value must end in "/" too.
        return System.getProperty("iheartradio.api.base", "http://127.0.0.1:18312/");
    }

    /** The favourites last loaded for the speaker; empty before the first load. */
    public static synchronized List<IHeartRadioFavorite> getFavorites(String uuid) {
        // An unknown uuid gets a new empty list each time, which is not stored, so adding to it
        // does not change the cache.
        List<IHeartRadioFavorite> list = favorites.get(uuid);
        return list != null ? list : new ArrayList<IHeartRadioFavorite>();
    }

    public static void loadFavorites(final String uuid, int count, int offset, boolean more, final ItemListCallback callback) {
        // Only the uuid, count and offset go into the request.
        request("GET", "favorites?profileId=" + enc(profileId(uuid)) + "&limit=" + count + "&offset=" + offset, new Reply() {
            @Override
            public void onReply(String body) {
                // The page replaces the cached list for this uuid rather than being added to it.
                List<IHeartRadioFavorite> list = new Gson().fromJson(body, new TypeToken<List<IHeartRadioFavorite>>() {}.getType());
                // Locked on the class because the synchronized static getters read the same map
                // under that lock.
                synchronized (IHeartRadioApi.class) {
                    favorites.put(uuid, list);
                }
                // callback may be null, for a call that only fills the cache. The failure adapter
                // is then null too, and request skips it.
                if (callback != null) callback.onSuccess(list, true);
            }
        }, callback == null ? null : new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** type is "CR" for a custom station, "CT" for a podcast. */
    public static void addFavorite(String type, String stationId, ResultCallback callback) {
        // A null uuid makes profileId use the current speaker's account.
        request("POST", "favorites/add?profileId=" + enc(profileId(null)) + "&type=" + enc(type) + "&id=" + enc(stationId), done(callback), callback);
    }

    public static void addFavorite(String stationId, ResultCallback callback) {
        // Without a type, the favourite is added as "LR".
        addFavorite("LR", stationId, callback);
    }

    public static void deleteFavorite(String type, String stationId, ResultCallback callback) {
        request("POST", "favorites/delete?profileId=" + enc(profileId(null)) + "&type=" + enc(type) + "&id=" + enc(stationId), done(callback), callback);
    }

    public static void setExplicitContent(String uuid, String value, ResultCallback callback) {
        request("POST", "explicit?profileId=" + enc(profileId(uuid)) + "&value=" + enc(value), done(callback), callback);
    }

    public static void getStreamUrl(String stationId, String trackId, String playedFrom, final StreamUrlCallback callback) {
        // Every value goes through enc, so a null id becomes an empty parameter rather than the
        // text "null".
        request("GET", "streams?profileId=" + enc(profileId(null)) + "&stationId=" + enc(stationId) + "&trackId=" + enc(trackId) + "&playedFrom=" + enc(playedFrom), new Reply() {
            @Override
            public void onReply(String body) {
                callback.onSuccess(new Gson().fromJson(body, NIHeartRadioStreamUrlItem.class));
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** An anonymous session for this app (the web API's first-visit sign-in). */
    public static void requestSignIn(final SignInCallback callback) {
        // Needs no profile, so it works before any account is saved.
        request("POST", "signin/anonymous", new Reply() {
            @Override
            public void onReply(String body) {
                callback.onSuccess(new Gson().fromJson(body, IHeartRadioSignInResult.class));
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** The sign-up terms of the user's location (msg: the country code). */
    public static void getLocationConfig(final IHeartRadioActionManager.IHeartRadioUserInfoCallback callback) {
        request("GET", "locationConfig", new Reply() {
            @Override
            public void onReply(String body) {
                // The reply is read into the account type; the class comment above says msg
                // carries the country code.
                callback.onSuccess(new Gson().fromJson(body, NIHeartRadioGetUserInfoItem.class));
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Creates an account; the answer's body is the new profile id (HTTP 409 when the e-mail is taken). */
    public static void createAccount(String email, String password, ResultCallback callback) {
        // The password goes in the form body, so it is not part of the URL; a non-null form also
        // sets up output on the connection.
        request("POST", "account/create?email=" + enc(email), "password=" + enc(password), done(callback), callback);
    }

    // ------------------------------------------------------------------ browse

    /** For You: the stations the account is offered (live, artist stations, links). */
    public static void loadForYouItems(String uuid, int offset, int count, boolean refresh, ItemListCallback<IHeartRadioItem> callback) {
        // The offset and limit go into the query string.
        list("foryou?profileId=" + enc(profileId(uuid)) + "&offset=" + offset + "&limit=" + count, new TypeToken<List<IHeartRadioItem>>() {}.getType(), callback);
    }

    /** The "Perfect For" activities, each with its station categories. */
    public static void getPerfectForList(ItemListCallback<StationGroup> callback) {
        // flag true makes pageEnd true.
        list("perfectfor", new TypeToken<List<StationGroup>>() {}.getType(), true, callback);
    }

    public static synchronized List<LiveRadioCategory> getCachedLiveRadioCategories() {
        return liveCategories;
    }

    public static void getLiveRadioCategories(boolean refresh, final ItemListCallback<LiveRadioCategory> callback) {
        // Wraps the caller's callback so the list is cached before the caller sees it; a null
        // caller callback still fills the cache.
        list("live/categories", new TypeToken<List<LiveRadioCategory>>() {}.getType(), new ItemListCallback<LiveRadioCategory>() {
            @Override
            public void onSuccess(List<LiveRadioCategory> data, boolean pageEnd) {
                synchronized (IHeartRadioApi.class) {
                    // Replaced, not merged, so the cache holds the latest full list.
                    liveCategories = data;
                }
                if (callback != null) callback.onSuccess(data, pageEnd);
            }

            @Override
            public void onFailure(Throwable err) {
                if (callback != null) callback.onFailure(err);
            }
        });
    }

    public static void getLiveRadioStations(String category, boolean refresh, PagedCallback<LiveRadioStation, String> callback) {
        // The category is the paged key, and append is always false here.
        paged(category, "live/stations?category=" + enc(category), new TypeToken<List<LiveRadioStation>>() {}.getType(), false, callback);
    }

    /** The custom-radio genres. */
    public static synchronized List<IHeartRadioStation> getCachedStations() {
        return customGenres;
    }

    public static void getStations(boolean refresh, final ItemListCallback<IHeartRadioStation> callback) {
        // Same pattern as the live categories: the reply fills customGenres, then the caller's
        // callback runs.
        list("custom/genres", new TypeToken<List<IHeartRadioStation>>() {}.getType(), new ItemListCallback<IHeartRadioStation>() {
            @Override
            public void onSuccess(List<IHeartRadioStation> data, boolean pageEnd) {
                synchronized (IHeartRadioApi.class) {
                    customGenres = data;
                }
                if (callback != null) callback.onSuccess(data, pageEnd);
            }

            @Override
            public void onFailure(Throwable err) {
                if (callback != null) callback.onFailure(err);
            }
        });
    }

    /** A custom-radio genre's artist stations. */
    public static void getStationItems(String genreId, boolean refresh, PagedCallback<IHeartRadioItem, String> callback) {
        // The genre id is the paged key and append is false.
        paged(genreId, "custom/stations?genre=" + enc(genreId), new TypeToken<List<IHeartRadioItem>>() {}.getType(), false, callback);
    }

    public static synchronized List<IHeartCategory> getCategories() {
        return podcastCategories;
    }

    /** The podcast categories. */
    public static void fetchCategories(String uuid, boolean refresh, final ItemListCallback<IHeartCategory> callback) {
        // The reply fills podcastCategories before the caller's callback runs.
        list("podcasts/categories", new TypeToken<List<IHeartCategory>>() {}.getType(), new ItemListCallback<IHeartCategory>() {
            @Override
            public void onSuccess(List<IHeartCategory> data, boolean pageEnd) {
                synchronized (IHeartRadioApi.class) {
                    podcastCategories = data;
                }
                if (callback != null) callback.onSuccess(data, pageEnd);
            }

            @Override
            public void onFailure(Throwable err) {
                if (callback != null) callback.onFailure(err);
            }
        });
    }

    public static void fetchPodcasts(String uuid, String categoryId, boolean refresh, PagedCallback<IHeartRadioPodcastInfo, String> callback) {
        // The category id is the paged key and append is false.
        paged(categoryId, "podcasts?category=" + enc(categoryId), new TypeToken<List<IHeartRadioPodcastInfo>>() {}.getType(), false, callback);
    }

    /** A podcast's episodes, from offset; more: the page is appended to those loaded. */
    public static void loadPodcastItems(String uuid, String podcastId, int offset, int count, boolean more, ItemListCallback<IHeartRadioTrack> callback) {
        // more is passed as list's flag, so it reaches the callback as pageEnd.
        list("podcasts/episodes?id=" + enc(podcastId) + "&offset=" + offset + "&limit=" + count, new TypeToken<List<IHeartRadioTrack>>() {}.getType(), more, callback);
    }

    public static void searchStations(NIHeartRadioGetUserInfoItem user, String keyword, int start, int count, boolean append, PagedCallback<IHeartRadioStation, String> callback) {
        // The keyword is the paged key, so results can be matched to the search that asked for
        // them.
        paged(keyword, search("stations", keyword, start, count), new TypeToken<List<IHeartRadioStation>>() {}.getType(), append, callback);
    }

    public static void searchArtists(NIHeartRadioGetUserInfoItem user, String keyword, int start, int count, boolean append, PagedCallback<IHeartRadioArtist, String> callback) {
        paged(keyword, search("artists", keyword, start, count), new TypeToken<List<IHeartRadioArtist>>() {}.getType(), append, callback);
    }

    public static void searchSongs(NIHeartRadioGetUserInfoItem user, String keyword, int start, int count, boolean append, PagedCallback<IHeartRadioSong, String> callback) {
        paged(keyword, search("songs", keyword, start, count), new TypeToken<List<IHeartRadioSong>>() {}.getType(), append, callback);
    }

    public static void searchPodcasts(NIHeartRadioGetUserInfoItem user, String keyword, int start, int count, boolean append, PagedCallback<IHeartRadioPodcast, String> callback) {
        paged(keyword, search("podcasts", keyword, start, count), new TypeToken<List<IHeartRadioPodcast>>() {}.getType(), append, callback);
    }

    /** An artist's name, from the cache when known. */
    public static synchronized String getCachedArtistName(String artistId) {
        return artistNames.get(artistId);
    }

    public static void loadArtistInfo(final String artistId, boolean refresh, final ArtistInfoCallback<String> callback) {
        request("GET", "artists?id=" + enc(artistId), new Reply() {
            @Override
            public void onReply(String body) throws Exception {
                // A body without "name" gives "", which is cached and passed on like a real name.
                // Invalid JSON throws and reaches onFailure.
                String name = new org.json.JSONObject(body).optString("name");
                synchronized (IHeartRadioApi.class) {
                    artistNames.put(artistId, name);
                }
                callback.onSuccess(artistId, name, false);
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e, artistId);
            }
        });
    }

    /** Makes a custom station from an artist; the answer's body is the new station's id. */
    public static void addCustomStation(String artistId, String trackId, String name, ResultCallback callback) {
        // Only the artist id goes into the request. response wraps the reply so the caller gets a
        // ResponseData.
        request("POST", "custom/create?profileId=" + enc(profileId(null)) + "&artistId=" + enc(artistId), response(callback), callback);
    }

    /** Makes a custom station from a mood (featured) station; the answer's body is its id. */
    public static void fetchFeatured(String featuredId, ResultCallback callback) {
        // Same as addCustomStation, but keyed by featuredId.
        request("POST", "custom/create?profileId=" + enc(profileId(null)) + "&featuredId=" + enc(featuredId), response(callback), callback);
    }

    /** The caches the main page reads later: live and podcast categories, the account's favourites. */
    public static void preloadCatalog(boolean refresh, ItemListCallback<LiveRadioCategory> callback) {
        getLiveRadioCategories(refresh, callback);
    }

    public static void preloadCategories(boolean refresh, ItemListCallback<IHeartCategory> callback) {
        fetchCategories(null, refresh, callback);
    }

    public static void preloadAccountData(String uuid, boolean refresh, ItemListCallback<IHeartRadioFavorite> callback) {
        // Asks for up to 999 favourites from offset 0 in one page.
        loadFavorites(uuid, 999, 0, false, callback);
    }

    private static String search(String type, String keyword, int start, int count) {
        // type goes in as given and only the keyword is encoded, so type must already be a valid
        // URL value.
        return "search?type=" + type + "&keyword=" + enc(keyword) + "&start=" + start + "&limit=" + count;
    }

    private static <T> void list(String path, final Type type, final ItemListCallback<T> callback) {
        list(path, type, false, callback);
    }

    /** flag: what the callback's second argument says (an appended page, the last page ...). */
    private static <T> void list(String path, final Type type, final boolean flag, final ItemListCallback<T> callback) {
        request("GET", path, new Reply() {
            @Override
            public void onReply(String body) {
                // Gson reads the body into the list type given, so the type must match what the
                // path returns.
                List<T> data = new Gson().fromJson(body, type);
                if (callback != null) callback.onSuccess(data, flag);
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    private static <T> void paged(final String key, String path, final Type type, final boolean append, final PagedCallback<T, String> callback) {
        request("GET", path, new Reply() {
            @Override
            public void onReply(String body) {
                // A body that does not match the type throws here, and request reports it through
                // onError with the same key.
                List<T> data = new Gson().fromJson(body, type);
                if (callback != null) callback.onResults(key, data, append);
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onError(key, e);
            }
        });
    }

    private static Reply response(final ResultCallback callback) {
        return new Reply() {
            @Override
            public void onReply(String body) {
                // The reply is wrapped with status 200 whatever the real status was; only status
                // codes below 400 get this far.
                if (callback != null) callback.onSuccess(new ResponseData(200, body.getBytes(), body));
            }
        };
    }

    private static String profileId(String uuid) {
        // A null uuid falls back to the current speaker, and to "" when there is none.
        if (uuid == null) {
            DeviceItem device = WAApplication.appInstance.currentDevice;
            uuid = device == null ? "" : device.uuid;
        }
        // With no saved account, getUserInfo gives a new empty item, and enc turns a null
        // profileId into an empty parameter.
        return IHeartRadioAccountManager.getInstance().getUserInfo(uuid).profileId;
    }

    private static String enc(String s) {
        try {
            // null becomes "", and an encoding error gives "" instead of an exception.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Reply done(final ResultCallback callback) {
        return new Reply() {
            @Override
            public void onReply(String body) {
                // done passes the raw body string as the result, where response passes a
                // ResponseData.
                if (callback != null) callback.onSuccess(body);
            }
        };
    }

    private static void request(String method, String path, Reply reply, ResultCallback failure) {
        // A null form makes this a request with no body.
        request(method, path, null, reply, failure);
    }

    /** form: the request's form body (null: none). */
    private static void request(final String method, final String path, final String form, final Reply reply, final ResultCallback failure) {
        // A new thread for each request, so calls run in parallel and may complete in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
                    final String body;
                    try {
                        c.setRequestMethod(method);
                        // Writing a body needs setDoOutput before the stream is opened. The stream
                        // is closed before the response code is read.
                        if (form != null) {
                            c.setDoOutput(true);
                            try (java.io.OutputStream out = c.getOutputStream()) {
                                out.write(form.getBytes("UTF-8"));
                            }
                        }
                        int code = c.getResponseCode();
                        // Codes from 400 up are read from the error stream, which may be null; the
                        // loop below checks for that.
                        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            // Reads until read returns -1. A read of 0 bytes also ends the loop.
                            for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                            // The error body is read and then discarded. For example,
                            // createAccount with an e-mail already in use fails with an
                            // IOException "HTTP 409".
                            if (code >= 400) throw new java.io.IOException("HTTP " + code);
                            // The whole body is held in memory and decoded as UTF-8 before any
                            // Reply sees it.
                            body = out.toString("UTF-8");
                        } finally {
                            if (in != null) in.close();
                        }
                    } finally {
                        // In a finally block, so the connection is released even when reading or
                        // the status check throws.
                        c.disconnect();
                    }
                    // body is final and complete here, so the main-thread Reply never touches the
                    // connection.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Parse errors from Gson or org.json are caught here and go to the
                                // failure callback rather than escaping on the main thread.
                                reply.onReply(body);
                            } catch (Exception e) {
                                if (failure != null) failure.onFailure(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Connection, I/O and HTTP-status failures are posted too, so failure also
                    // runs on the main thread.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) failure.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
