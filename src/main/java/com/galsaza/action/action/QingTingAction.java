/*
 * Calls the radio service's web API over HttpURLConnection and maps the JSON answers with Gson.
 * Every request runs through async on one background thread, and its result or exception is posted
 * to the main looper. get adds the stored access token to any url lacking one, and page reads the
 * shared answer shape of a total plus items for the paged lists. requestPlayItem must succeed, and
 * its item must be stored in ConfigManager, before other calls carry a real token.
 */
package com.galsaza.action.action;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galsaza.action.qingting.QingTingUrlBuilder;
import com.galsaza.model.model.ClassifyCategory;
import com.galsaza.model.model.PlayItem;
import com.galsaza.model.model.StationConverter;
import com.galsaza.model.model.StationGroup;
import com.galsaza.model.model.StationItem;
import com.galsaza.model.model.StationItem2;
import com.galsaza.model.model.album.AlbumDetail;
import com.galsaza.model.model.albumitems.AlbumItem;
import com.galsaza.model.model.albumitems.ProgrammeItem;
import com.galsaza.model.model.albumitems.RadioItem;
import com.galsaza.model.qingting.StationAlbumInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QingTing FM's web API: the play item (root category and access token), station groups and
 * program categories, a group's or category's entries, programs and tracks, and search. Calls
 * that name the speaker's IP send it (deviceip) so the server can answer for the speaker's
 * region. Answers come back on the main thread. The address comes from the setting
 * qingting.api.base.
 */
public class QingTingAction {
    /**
     * One thread runs requests strictly in the order they were submitted, so a slow request delays
     * all later ones.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    /**
     * Read on every call, so changing the property takes effect on the next request.
     */
    public static String base() {
        return System.getProperty("qingting.api.base", "http://127.0.0.1:8099/");
    }

    public interface PlayCallback {
        void onSuccess(PlayItem item);

        void onFailure(Throwable error);
    }

    public interface ListCallback {
        void onSuccess(List<StationItem2> items);

        void onFailure(Throwable error);
    }

    public interface LoadCallback {
        void onSuccess(int total, List<StationItem> items);

        void onFailure(Throwable error);
    }

    public interface DetailCallback {
        void onSuccess(StationItem station);

        void onError(Throwable error);
    }

    public interface SearchCallback {
        void onSuccess(int count, List<AlbumDetail> items);

        void onError(Throwable error);
    }

    private interface Work<T> {
        T run() throws Exception;
    }

    private interface Done<T> {
        void accept(T value);
    }

    /**
     * Both outcomes are posted to the main thread; only Exception is caught, so an Error on the
     * worker reaches neither callback.
     */
    private static <T> void async(final Work<T> work, final Done<T> ok, final Done<Throwable> fail) {
        IO.execute(() -> {
            try {
                final T value = work.run();
                MAIN.post(() -> ok.accept(value));
            } catch (final Exception e) {
                MAIN.post(() -> fail.accept(e));
            }
        });
    }

    /**
     * A null value is sent as an empty parameter.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /**
     * Empty until a play item with a token is stored in ConfigManager.
     */
    private static String token() {
        String t = ConfigManager.getInstance().getPlayItem().access_token;
        return t == null ? "" : t;
    }

    private static JsonElement get(String url, boolean post) throws Exception {
        // For example "x?page=1" becomes "x?page=1&access_token=T" and "x" becomes
        // "x?access_token=T"; the token url already holds "access_token=", so nothing is added to
        // it.
        if (!url.contains("access_token=")) url += (url.contains("?") ? "&" : "?") + "access_token=" + enc(token());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (post) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Opening and closing the output stream sends a POST with an empty body.
            c.getOutputStream().close();
        }
        int code = c.getResponseCode();
        // From status 400 up the error stream is read, and it may be null, hence the checks below.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        } finally {
            if (in != null) in.close();
            c.disconnect();
        }
        // An error status becomes an exception carrying the body, so it reaches the failure
        // callback.
        if (code >= 400) throw new IllegalStateException("HTTP " + code + " " + out.toString("UTF-8"));
        return JsonParser.parseString(out.toString("UTF-8"));
    }

    /**
     * A null array gives an empty list; each element is read as the given concrete class and
     * stored as T.
     */
    private static <T> List<T> list(JsonArray array, Class<? extends T> type) {
        List<T> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array) out.add(GSON.fromJson(e, type));
        return out;
    }

    private static void page(final String url, final Class<? extends StationItem> type, final LoadCallback cb) {
        QingTingAction.<Map.Entry<Integer, List<StationItem>>>async(() -> {
            JsonObject o = get(url, false).getAsJsonObject();
            // A missing "total" throws, so the page call fails instead of reporting a count.
            int total = o.get("total").getAsInt();
            List<StationItem> items = QingTingAction.<StationItem>list(o.getAsJsonArray("items"), type);
            return new AbstractMap.SimpleImmutableEntry<>(total, items);
        }, r -> cb.onSuccess(r.getKey(), r.getValue()), cb::onFailure);
    }

    /** Gets an access token and the root category; the token is kept by the caller's ConfigManager. */
    public static void requestPlayItem(final PlayCallback cb) {
        async(() -> {
            // First the token is requested by POST, then the root category is fetched with that
            // new token.
            String tokenUrl = base() + "auth/access_token?client_id=" + enc(System.getProperty("qingting.client.id", "galsaza")) + "&access_token=";
            String t = get(tokenUrl, true).getAsJsonObject().get("access_token").getAsString();
            PlayItem item = GSON.fromJson(get(base() + "media/root?access_token=" + enc(t), false), PlayItem.class);
            // The token is set on the returned item; storing it in ConfigManager is left to the
            // caller.
            item.access_token = t;
            return item;
        }, cb::onSuccess, cb::onFailure);
    }

    /** The station groups (provinces) under the root category. */
    public static void requestStations(final int rootId, final ListCallback cb) {
        // The answer is a top-level array, each element read as a StationGroup.
        async(() -> QingTingAction.<StationItem2>list(get(base() + "media/categories/" + rootId + "/regions", false).getAsJsonArray(), StationGroup.class), cb::onSuccess, cb::onFailure);
    }

    /** The on-demand program categories. */
    public static void requestPrograms(final int rootId, final ListCallback cb) {
        async(() -> QingTingAction.<StationItem2>list(get(base() + "media/categories/" + rootId + "/classes", false).getAsJsonArray(), ClassifyCategory.class), cb::onSuccess, cb::onFailure);
    }

    /** A category's entries (stations or albums), a page at a time. */
    public static void getCategoryPrograms(String accessToken, int categoryId, int page, int count, LoadCallback cb) {
        page(base() + "media/categories/" + categoryId + "/channels?page=" + page + "&count=" + count, StationItem.class, cb);
    }

    /** A channel's programs for the speaker, a page at a time. */
    public static void loadStations(String deviceIp, int channelId, int page, int count, LoadCallback cb) {
        // The url comes from QingTingUrlBuilder; get adds the token only if the built url holds
        // none.
        page(QingTingUrlBuilder.buildStationsUrl(deviceIp, channelId, page, count), StationAlbumInfo.class, cb);
    }

    /** An album's tracks, a page at a time. */
    public static void getAlbumTracks(String token, int albumId, int page, int count, LoadCallback cb) {
        page(QingTingUrlBuilder.getAlbumTracksUrl(token, albumId, page, count), StationConverter.class, cb);
    }

    /** A station's programmes in the given order (asc or desc), a page at a time. */
    public static void loadAlbumPrograms(String order, int albumId, int page, int count, LoadCallback cb) {
        page(base() + "media/albums/" + albumId + "/programs?order=" + order + "&page=" + page + "&count=" + count, StationConverter.class, cb);
    }

    /** The detail (the station now airing) of a programme search result. */
    public static void loadDetail(final String detailType, final String deviceIp, final DetailCallback cb) {
        async(() -> GSON.fromJson(get(base() + "media/detail?type=" + enc(detailType) + "&deviceip=" + enc(deviceIp), false), StationItem.class), cb::onSuccess, cb::onError);
    }

    private static void search(final String keyword, final String type, final String deviceIp, final SearchCallback cb) {
        async(() -> {
            JsonObject o = get(base() + "search?k=" + enc(keyword) + "&type=" + type + "&deviceip=" + enc(deviceIp), false).getAsJsonObject();
            List<AlbumDetail> items = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("items")) {
                String kind = e.getAsJsonObject().get("kind").getAsString();
                // The kind picks the class: "channel" gives RadioItem, "album" gives AlbumItem,
                // and any other kind gives ProgrammeItem.
                Class<? extends AlbumDetail> c = "channel".equals(kind) ? RadioItem.class : "album".equals(kind) ? AlbumItem.class : ProgrammeItem.class;
                items.add(GSON.fromJson(e, c));
            }
            return items;
        }, items -> cb.onSuccess(items.size(), items), cb::onError);
    }

    /**
     * Each search variant differs only in the type value: all, album, channel or program.
     */
    public static void searchAll(String keyword, String deviceIp, SearchCallback cb) {
        search(keyword, "all", deviceIp, cb);
    }

    public static void searchAlbums(String keyword, String deviceIp, SearchCallback cb) {
        search(keyword, "album", deviceIp, cb);
    }

    public static void searchStations(String keyword, String deviceIp, SearchCallback cb) {
        search(keyword, "channel", deviceIp, cb);
    }

    public static void searchProgrammes(String keyword, String deviceIp, SearchCallback cb) {
        search(keyword, "program", deviceIp, cb);
    }
}
