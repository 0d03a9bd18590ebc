/*
 * Reaches the TuneIn directory over HTTP on a shared background pool and reads its JSON outlines.
 * load fetches a URL and rejects replies whose head reports a status other than 200. browse then
 * builds a TuneInItem tree by recursing through the body outlines and their children. getAlbumInfo
 * loads a station's URL and uses the first stream listed as the play URI. Callbacks run on the
 * pool thread, so UI code must switch threads itself.
 */
package com.galsaza.action.f0;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.utils.http.DataService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TuneIn directory (its JSON outlines): browse a level or a search URL, and resolve a station
 * to its stream. Requests run in the background; callbacks answer on that thread.
 */
public class TuneInApi {

    public interface BrowseCallback {
        void onSuccess(String url, TuneInItem result);

        void onFailure(Throwable error);
    }

    public interface AlbumInfoCallback {
        void onSuccess(String url, AlbumInfo info);

        void onFailure(Throwable error);
    }

    /**
     * A cached pool reuses idle threads between requests. Daemon threads keep pending lookups from
     * holding the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tunein");
        t.setDaemon(true);
        return t;
    });

    /** Loads the level at url: the result's children are its outlines. */
    public static void browse(final String url, final BrowseCallback callback) {
        EXECUTOR.execute(() -> {
            TuneInItem result;
            try {
                JSONObject json = load(url);
                result = new TuneInItem();
                JSONObject head = json.optJSONObject("head");
                // optString with a null default leaves title null when the head has none, rather
                // than setting it to "".
                if (head != null) result.title = head.optString("title", null);
                result.url = url;
                // The tree is filled inside the try, so a malformed body reports a failure and
                // never a partial result.
                parse(json.optJSONArray("body"), result.children);
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            // onSuccess runs outside the try, so an exception thrown by the callback is not turned
            // into onFailure.
            callback.onSuccess(url, result);
        });
    }

    /** Resolves a station ("audio" item, whose url tunes it) to the stream the speaker plays. */
    public static void getAlbumInfo(final TuneInItem item, final AlbumInfoCallback callback) {
        EXECUTOR.execute(() -> {
            AlbumInfo info;
            try {
                JSONArray streams = load(item.url).optJSONArray("body");
                // An empty or missing body counts as a failure, because there is no stream to
                // play.
                if (streams == null || streams.length() == 0) throw new Exception("no stream for " + item.url);
                // toAlbumInfo fills title, artist and cover from the item, and the tune URL it
                // sets as playUri is replaced on the next line by the first stream's URL.
                // getString throws when that entry has no url, which ends in onFailure.
                info = toAlbumInfo(item);
                info.playUri = streams.getJSONObject(0).getString("url");
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            callback.onSuccess(item.url, info);
        });
    }

    /** The item as a track: its title, its subtitle as artist, its cover, its tune URL. */
    public static AlbumInfo toAlbumInfo(TuneInItem item) {
        AlbumInfo info = new AlbumInfo();
        info.title = item.title == null ? "" : item.title;
        info.artist = item.subtext == null ? "" : item.subtext;
        info.albumArtURI = item.image == null ? "" : item.image;
        info.playUri = item.url == null ? "" : item.url;
        info.sourceType = "TuneIn";
        return info;
    }

    private static JSONObject load(String url) throws Exception {
        JSONObject json = new JSONObject(DataService.get(url).body);
        JSONObject head = json.optJSONObject("head");
        // A head without a status counts as "200". For example, status "400" with fault "Invalid"
        // throws "Invalid", and without a fault it throws "status 400". A reply with no head
        // passes unchecked.
        if (head != null && !"200".equals(head.optString("status", "200"))) {
            throw new Exception(head.optString("fault", "status " + head.optString("status")));
        }
        return json;
    }

    private static void parse(JSONArray outlines, List<TuneInItem> into) {
        if (outlines == null) return;
        for (int i = 0; i < outlines.length(); i++) {
            JSONObject o = outlines.optJSONObject(i);
            // Entries that are not JSON objects are skipped, not reported as errors.
            if (o == null) continue;
            TuneInItem item = new TuneInItem();
            item.title = o.optString("text", "");
            item.url = o.optString("URL", null);
            item.type = o.optString("type", null);
            item.key = o.optString("key", null);
            item.image = o.optString("image", null);
            item.subtext = o.optString("subtext", null);
            // Children are parsed before the item is added, so the tree is built depth-first in
            // the same order as the JSON.
            parse(o.optJSONArray("children"), item.children);
            into.add(item);
        }
    }
}
