/*
 * Wraps Ximalaya's JSON API with one background thread and a main-thread handler: each request
 * runs on IO, is read whole by get, parsed with Gson and posted back to its callback on the main
 * looper. initialize stores an access token in a shared field and get appends it to every later
 * URL, so requests sent while it is unset go out without one; calls queued behind initialize run
 * after it finishes. list expects a bare JSON array; page expects an object whose page fields map
 * to XmlyNewAlbumListItem and whose named array holds the entries.
 */
package com.galsaza.action.ximalaya;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ximalaya's open API: an access token first (initialize), then categories, tags, albums and
 * their tracks, live stations by province, announcers, and search. Requests run on a background
 * thread; answers come back on the main thread. The address comes from the setting
 * ximalaya.api.base.
 */
public class XimalayaRadioApi {
    /**
     * One thread runs requests strictly one at a time in submission order, so a slow request
     * delays every one behind it.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    /**
     * Written by initialize on the IO thread and read by get; volatile makes a new value visible
     * across threads.
     */
    private static volatile String accessToken;

    static String base() {
        return System.getProperty("ximalaya.api.base", "http://127.0.0.1:8097/");
    }

    /**
     * Null is sent as an empty string; UTF-8 is always supported, so the catch only turns a
     * checked exception into an unchecked one.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(String url, boolean post) throws Exception {
        // The token goes last, joined with & when a query exists, e.g. base + categories/list
        // becomes categories/list?access_token=... while v2/tags/list?category_id=5 gets
        // &access_token=...
        if (accessToken != null) url += (url.contains("?") ? "&" : "?") + "access_token=" + enc(accessToken);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        // An empty POST: the output stream is opened and closed at once so a zero-length body is
        // sent.
        if (post) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        try {
            int code = c.getResponseCode();
            // Codes of 400 and above read the error stream, whose text goes into the exception;
            // that stream can be null, hence the check below.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buf = new byte[8192];
                    // read returns -1 at the end; the > 0 test ends the loop there.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                } finally {
                    in.close();
                }
            }
            // e.g. a 401 with body {} throws HTTP 401 {}, which the caller's onFailure or onError
            // then receives.
            if (code >= 400) throw new IllegalStateException("HTTP " + code + " " + out.toString("UTF-8"));
            return out.toString("UTF-8");
        } finally {
            // The connection is released on every path, failures included.
            c.disconnect();
        }
    }

    /**
     * A null array, as when page's key is absent, yields an empty list; each element is mapped to
     * the given class.
     */
    private static List<XmlyNewBaseItem> items(JsonArray array, Class<? extends XmlyNewBaseItem> type) {
        List<XmlyNewBaseItem> list = new ArrayList<>();
        if (array != null) for (JsonElement e : array) list.add(GSON.fromJson(e, type));
        return list;
    }

    private static void list(final String url, final Class<? extends XmlyNewBaseItem> type, final XmlyListCallback cb) {
        IO.execute(() -> {
            try {
                // The whole body must be a JSON array; an object reply makes getAsJsonArray throw,
                // which is posted as onFailure.
                final List<XmlyNewBaseItem> list = items(JsonParser.parseString(get(url, false)).getAsJsonArray(), type);
                MAIN.post(() -> cb.onSuccess(list));
            } catch (final Exception e) {
                MAIN.post(() -> cb.onFailure(e));
            }
        });
    }

    private static void page(final String url, final String key, final Class<? extends XmlyNewBaseItem> type, final XimalayaAlbumCallback cb) {
        IO.execute(() -> {
            try {
                JsonObject o = JsonParser.parseString(get(url, false)).getAsJsonObject();
                // The same object is read twice: once as page info, once for the entry array under
                // key, such as albums or tracks.
                final XmlyNewAlbumListItem info = GSON.fromJson(o, XmlyNewAlbumListItem.class);
                final List<XmlyNewBaseItem> list = items(o.getAsJsonArray(key), type);
                MAIN.post(() -> cb.onSuccess(info, list));
            } catch (final Exception e) {
                MAIN.post(() -> cb.onError(e));
            }
        });
    }

    /** Gets the access token; the answer's list is empty. */
    public static void initialize(final XmlyListCallback cb) {
        IO.execute(() -> {
            try {
                // The old token is cleared first so the token request itself carries none; on
                // failure it stays cleared.
                accessToken = null;
                // client_id comes from the setting ximalaya.app.key; the reply must be an object
                // with a string access_token, or the exception goes to onFailure.
                accessToken = JsonParser.parseString(get(base() + "oauth2/secure_access_token?client_id=" + enc(System.getProperty("ximalaya.app.key", "galsaza")), true))
                        .getAsJsonObject().get("access_token").getAsString();
                // The empty list only marks success.
                MAIN.post(() -> cb.onSuccess(new ArrayList<XmlyNewBaseItem>()));
            } catch (final Exception e) {
                MAIN.post(() -> cb.onFailure(e));
            }
        });
    }

    public static void getCategoryList(XmlyListCallback cb) {
        list(base() + "categories/list", XmlyNewCategoriesListItem.class, cb);
    }

    public static void getZhiboList(XmlyListCallback cb) {
        list(base() + "live/provinces", XmlyNewZhiboItemInfo.class, cb);
    }

    public static void getZhuboList(XmlyListCallback cb) {
        list(base() + "announcers/categories", XmlyNewZhuboItemInfo.class, cb);
    }

    public static void getTagList(int categoryId, XmlyListCallback cb) {
        list(base() + "v2/tags/list?category_id=" + categoryId, XmlyNewTagListItem.class, cb);
    }

    /** A category's albums of a tag: type 1 hot, 2 newest, 3 most played (calc_dimension). */
    public static void fetchAlbums(int categoryId, String tagName, int type, int page, int count, XimalayaAlbumCallback cb) {
        // The tag name is URL-encoded while the numbers pass as is, e.g. type 1, page 1, count 20
        // give calc_dimension=1&page=1&count=20.
        page(base() + "v2/albums/list?category_id=" + categoryId + "&tag_name=" + enc(tagName) + "&calc_dimension=" + type
                + "&page=" + page + "&count=" + count, "albums", XmlyNewAlbumListHotItem.class, cb);
    }

    /** An album's tracks, a page at a time. */
    public static void getAlbumTracks(long albumId, int page, int count, XimalayaAlbumCallback cb) {
        // Built by getAlbumTracksUrl, so the address fetched here matches the one that method
        // gives out.
        page(getAlbumTracksUrl(albumId, page, count), "tracks", XmlyNewAlbumListDetailItem.class, cb);
    }

    /** The address of a page of an album's tracks (the queue's search address). */
    public static String getAlbumTracksUrl(long albumId, int page, int count) {
        // Every parameter is numeric, so nothing needs encoding; the token is added later by get,
        // not here.
        return base() + "albums/browse?album_id=" + albumId + "&page=" + page + "&count=" + count;
    }

    /** The address of a page of live stations: type 1 national, 2 provincial, 3 network. */
    public static String getStationListUrl(int type, long provinceCode, int page, int count) {
        return base() + "live/radios?radio_type=" + type + "&province_code=" + provinceCode + "&page=" + page + "&count=" + count;
    }

    public static void requestStationList(int type, long provinceCode, int page, int count, XimalayaAlbumCallback cb) {
        // Entries are read from the radios array as live-station items.
        page(getStationListUrl(type, provinceCode, page, count), "radios", XmlyNewZhiboStationItemInfo.class, cb);
    }

    /** The announcers of a category: list type 1 hot, 2 newest, 3 most followed. */
    public static void getAnnouncerList(long categoryId, int page, int count, int type, XimalayaAlbumCallback cb) {
        // The category goes in as vcategory_id and the list type as calc_dimension.
        page(base() + "announcers/list?vcategory_id=" + categoryId + "&calc_dimension=" + type + "&page=" + page + "&count=" + count,
                "announcers", XmlyNewZhuboAnnouncersItemInfo.class, cb);
    }

    /** An announcer's albums. */
    public static void getAnnouncerAlbums(long announcerId, int page, int count, XimalayaAlbumCallback cb) {
        // aid carries the announcer id; entries come from the albums array as hot-album items.
        page(base() + "announcers/albums?aid=" + announcerId + "&page=" + page + "&count=" + count, "albums", XmlyNewAlbumListHotItem.class, cb);
    }

    public static void searchAlbums(String q, int categoryId, int page, int count, XimalayaAlbumCallback cb) {
        // The query is URL-encoded, a null one becoming empty through enc.
        page(base() + "search/albums?q=" + enc(q) + "&category_id=" + categoryId + "&page=" + page + "&count=" + count,
                "albums", XmlyNewAlbumListHotItem.class, cb);
    }

    /** The search page's second tab: live stations whose name matches. */
    public static void searchPersons(String q, int page, int count, XimalayaAlbumCallback cb) {
        // Entries come from the radios array and map to the same station item type as
        // requestStationList.
        page(base() + "search/radios?q=" + enc(q) + "&page=" + page + "&count=" + count,
                "radios", XmlyNewZhiboStationItemInfo.class, cb);
    }

    public static void searchVoices(String q, int categoryId, int page, int count, XimalayaAlbumCallback cb) {
        // Matches come back under tracks and map to the same item type as an album's tracks.
        page(base() + "search/tracks?q=" + enc(q) + "&category_id=" + categoryId + "&page=" + page + "&count=" + count,
                "tracks", XmlyNewAlbumListDetailItem.class, cb);
    }
}
