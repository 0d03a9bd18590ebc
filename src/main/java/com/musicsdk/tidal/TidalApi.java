/*
 * Shared client of the Tidal web API. Most calls run on a cached thread pool and report to their
 * callback on that worker thread, not the main thread. Each call builds its address with
 * UrlBuilder, maps the public prefix onto the configured base with resolve, and sends it through
 * send. send adds the stored token as a Bearer when the call is signed. The static request does
 * the HTTP work and turns a status of 400 or more into an IOException, which each caller passes to
 * onError. loadUserInfo fills the subscription state that isQualityEnabled and getQuality read.
 */
package com.musicsdk.tidal;

import android.net.Uri;
import android.text.TextUtils;

import com.musicsdk.callback.AccountCallback;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.tidal.account.TidalUserStore;
import com.musicsdk.tidal.callback.ListCallback;
import com.musicsdk.tidal.callback.ResultCallback;
import com.musicsdk.tidal.url.UrlBuilder;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayList;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Tidal web API: requests with the signed-in account's token, favourites, the
 * account's subscription and streaming quality, and the sign-in (authorization code for a token).
 * The service's address (https://api.tidal.com/) is mapped onto the setting tidal.api.base.
 */
public class TidalApi {
    /**
     * Set as the source of the account that getAccount builds.
     */
    public static final String SOURCE_NAME = "Tidal";
    private static final TidalApi INSTANCE = new TidalApi();
    /**
     * A cached pool makes threads as needed and reuses idle ones, so several requests can run at
     * once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Written only by loadUserInfo, from a pool thread.
     */
    private String subscriptionType = "";
    private boolean subscribed;
    /**
     * Set by setQuality and kept even without a subscription. getQuality hides it until subscribed
     * is true.
     */
    private int qualityIndex;

    public static TidalApi getInstance() {
        return INSTANCE;
    }

    /** The address the service answers at (the setting tidal.api.base). */
    public static String getBaseUrl() {
        String base = System.getProperty("tidal.api.base", "http://127.0.0.1:8094/");
        // A setting without a trailing slash gets one, so "login" or "oauth2/token" append
        // cleanly.
        return base.endsWith("/") ? base : base + "/";
    }

    /** The service's sign-in page, which sends the browser to redirectUri with a code. */
    public static String getLoginUrl(String redirectUri) {
        // appendQueryParameter percent-encodes the redirect address.
        return Uri.parse(getBaseUrl() + "login").buildUpon().appendQueryParameter("redirect_uri", redirectUri).build().toString();
    }

    static String resolve(String url) {
        if (url != null && url.startsWith("https://api.tidal.com/")) {
            // A URL under the public API prefix keeps its remaining path on the configured base,
            // so "…/v1/tracks/5" becomes base + "v1/tracks/5". A null or any other address is
            // returned unchanged.
            return getBaseUrl() + url.substring("https://api.tidal.com/".length());
        }
        return url;
    }

    public String getSourceName() {
        return SOURCE_NAME;
    }

    public LPAccount getAccount() {
        TidalUserInfo info = TidalUserStore.getUserInfo();
        // Null when no user info is stored or it has no user.
        if (info == null || info.getUser() == null) return null;
        LPAccount account = new LPAccount();
        account.setSource(SOURCE_NAME);
        // String.valueOf gives the id as text whatever its type.
        account.setUserId(String.valueOf(info.getUser().getUserId()));
        account.setUserName(info.getUser().getUsername());
        account.setToken(TidalUserStore.getToken());
        return account;
    }

    public String getSubscription() {
        return subscriptionType;
    }

    /** Qualities above normal can be chosen only with a subscription. */
    public boolean isQualityEnabled() {
        return subscribed;
    }

    /** 0 normal, 1 high, 2 HiFi, 3 master; without a subscription always normal. */
    public int getQuality() {
        // Subscribed with index 2 gives 2; unsubscribed gives 0 whatever was set.
        return subscribed ? qualityIndex : 0;
    }

    public void setQuality(int index) {
        // No range check is made here.
        this.qualityIndex = index;
    }

    /** Reads the signed-in account's subscription. */
    public void loadUserInfo(final ResultCallback callback) {
        if (TidalUserStore.getUserInfo() == null) {
            // This error is reported at once, on the caller's thread, without a request.
            callback.onError(new IllegalStateException("not signed in"));
            return;
        }
        request(UrlBuilder.getSubscriptionUrl(), new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                try {
                    JSONObject json = new JSONObject(src);
                    // A missing subscription object gives "".
                    subscriptionType = json.optJSONObject("subscription") == null ? ""
                            : json.getJSONObject("subscription").optString("type");
                    // The status is read at the top level of the answer, not inside the
                    // subscription object. Any value other than ACTIVE, in any case, or a missing
                    // status, means not subscribed.
                    subscribed = "ACTIVE".equalsIgnoreCase(json.optString("status"));
                } catch (Exception e) {
                    callback.onError(e);
                    // An answer that is not JSON goes to onError, and onSuccess is skipped.
                    return;
                }
                // The fields are updated before this call, so the callback already sees the new
                // getQuality.
                callback.onSuccess(src, sourcePath);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /** Trades the sign-in page's authorization code for the account and its token. */
    public void login(final String code, final AccountCallback callback) {
        executor.execute(() -> {
            try {
                String body = "grant_type=authorization_code&code=" + Uri.encode(code);
                // Unsigned, because there is no token yet. The body carries only the grant type
                // and the encoded code.
                String answer = send("POST", getBaseUrl() + "oauth2/token", body, false);
                TidalUserInfo info = JsonConverter.fromJson(answer, TidalUserInfo.class);
                // An answer that does not parse still reaches onSuccess, with "" as the token.
                // Nothing is stored here.
                callback.onSuccess(answer, info == null ? "" : info.getAccess_token());
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    public void request(final String url, final ResultCallback callback) {
        executor.execute(() -> {
            try {
                // The original URL, not the resolved one, is passed back as sourcePath.
                callback.onSuccess(send("GET", resolve(url), null, true), url);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    /** category: tracks, albums, artists or playlists. */
    public void addFavorite(String category, String id, final ResultCallback callback) {
        final String url = UrlBuilder.getFavoritesUrl(category);
        // "playlists" sends "uuids", while other categories drop the final letter and add "Ids":
        // "tracks" gives "trackIds" and "albums" gives "albumIds". An empty category throws here,
        // on the caller's thread.
        final String field = "playlists".equals(category) ? "uuids" : category.substring(0, category.length() - 1) + "Ids";
        executor.execute(() -> {
            try {
                callback.onSuccess(send("POST", resolve(url), field + "=" + Uri.encode(id), true), url);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    public void removeFavorite(String category, String id, final ResultCallback callback) {
        // The id is encoded into the path, as in …/tracks/123.
        final String url = UrlBuilder.getFavoritesUrl(category) + "/" + Uri.encode(id);
        executor.execute(() -> {
            try {
                callback.onSuccess(send("DELETE", resolve(url), null, true), url);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    /** Makes a playlist of the account's; the answer is the new playlist (its uuid). */
    public void createPlaylist(String title, final ResultCallback callback) {
        final String url = UrlBuilder.getUserUrl() + "/playlists";
        executor.execute(() -> {
            try {
                callback.onSuccess(send("POST", resolve(url), "title=" + Uri.encode(title), true), url);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    /** Deletes one of the account's own playlists. */
    public void deletePlaylist(String uuid, final ResultCallback callback) {
        // The uuid is appended as given.
        final String url = UrlBuilder.BASE + "playlists/" + uuid;
        executor.execute(() -> {
            try {
                callback.onSuccess(send("DELETE", resolve(url), null, true), url);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    /** Takes the entry at index (from 0) out of one of the account's own playlists. */
    public void removePlaylistItem(String uuid, int index, final ResultCallback callback) {
        // Removing index 0 removes the first entry.
        final String url = UrlBuilder.BASE + "playlists/" + uuid + "/items/" + index;
        executor.execute(() -> {
            try {
                callback.onSuccess(send("DELETE", resolve(url), null, true), url);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    /** Adds tracks (ids, comma separated) to the end of one of the account's playlists. */
    public void addPlaylistItems(String uuid, String trackIds, final ResultCallback callback) {
        final String url = UrlBuilder.BASE + "playlists/" + uuid + "/items";
        executor.execute(() -> {
            try {
                // The comma-separated ids go as one encoded form field.
                callback.onSuccess(send("POST", resolve(url), "trackIds=" + Uri.encode(trackIds), true), url);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * The sections of a page: a playlist's tracks, or for a section of the catalogue its
     * playlists, albums and tracks, each a short list.
     */
    public void getPlayLists(final String url, final TidalHeader header, final ListCallback callback) {
        executor.execute(() -> {
            try {
                List<LPPlayMusicList> result = new ArrayList<>();
                // Item type 1 is a playlist, and only its first 50 items are read, in one page.
                if (header.getItemType() == 1) {
                    String itemsUrl = UrlBuilder.getPagedUrl(url + "/items", 0, 50);
                    TidalPlayList list = JsonConverter.fromJson(send("GET", resolve(itemsUrl), null, true), TidalPlayList.class);
                    // An answer that does not parse adds nothing, and onSuccess still gets the
                    // list.
                    if (list != null) {
                        result.add(list.getLPPlayMusicList(header.getHeadTitle(), "", itemsUrl, header.getHeadId(),
                                "intact", header.getPath() + "/items", header.isMyPlaylists(), header.getHeadType(), 5));
                    }
                } else {
                    // Sections are asked for in a fixed order: playlists, albums, tracks. Each is
                    // asked for only when the header says it exists.
                    addSection(result, header, url, "playlists", header.isHasPlaylists(), "Gallery", 1);
                    addSection(result, header, url, "albums", header.isHasAlbums(), "Gallery", 2);
                    addSection(result, header, url, "tracks", header.isHasTracks(), "intact", 5);
                }
                // The result can be empty when no section returned items.
                callback.onSuccess(result);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    private void addSection(List<LPPlayMusicList> result, TidalHeader header, String url, String type, boolean has,
                            String layout, int itemType) throws IOException {
        // A section the header lacks costs no request.
        if (!has) return;
        String sectionUrl = UrlBuilder.getPagedUrl(url + "/" + type, 0, 10);
        TidalPlayList list = JsonConverter.fromJson(send("GET", resolve(sectionUrl), null, true), TidalPlayList.class);
        // An empty or unparseable section is left out. An HTTP error instead throws and sends the
        // whole page to onError.
        if (list != null && list.getItems() != null && !list.getItems().isEmpty()) {
            result.add(list.getLPPlayMusicList(header.getHeadTitle(), type.toUpperCase(), sectionUrl, header.getHeadId(),
                    layout, header.getPath() + "/" + type, false, header.getHeadType(), itemType));
        }
    }

    private static String send(String method, String url, String form, boolean signed) throws IOException {
        // A signed call uses the stored token. If that token is empty, request sends no
        // Authorization header.
        return request(method, url, form, signed ? TidalUserStore.getToken() : null);
    }

    /** One request to the service, with token (when given) as its Bearer; the answer's body. */
    public static String request(String method, String url, String form, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 10 seconds.
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setRequestMethod(method);
        if (!TextUtils.isEmpty(token)) c.setRequestProperty("Authorization", "Bearer " + token);
        // GET and DELETE calls pass a null form, so no body is sent.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // For 400 and above the error stream is read, so the server's message ends up in the
        // exception. It can be null, giving an empty body.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            if (in != null) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
        } finally {
            // Closed and disconnected even when reading fails.
            if (in != null) in.close();
            c.disconnect();
        }
        String body = buf.toString("UTF-8");
        // For example, a 401 answer becomes "HTTP 401" followed by the body, which callers pass to
        // onError.
        if (code >= 400) throw new IOException("HTTP " + code + " " + body);
        return body;
    }
}
