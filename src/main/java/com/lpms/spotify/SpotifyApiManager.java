/*
 * Talks to Spotify's web API on a shared cached thread pool. Every request goes through call,
 * which opens an HttpURLConnection, sends the bearer token and an optional body, and hands the
 * response text to onSuccess or an exception to onError on the pool's thread. Playlist tracks are
 * gathered page by page by following each page's next address into one list. Sign-in trades an
 * authorization code for a token, fetches me with it, and stores both through SpotifyAccountUtil,
 * whose token the other requests read at call time.
 */
package com.lpms.spotify;

import com.lpms.spotify.account.SpotifyAccountUtil;
import com.lpms.spotify.callback.SpotifyRequestCallback;
import com.media.spotify.callback.ListCallback;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyHeader;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult;
import com.musicsdk.callback.AccountCallback;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.spotify.config.SpotifyConfig;
import com.musicsdk.spotify.url.SpotifyUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Spotify's web API for the pages: requests under v1/ with the signed-in account's token, run off
 * the main thread, answered through the callback.
 */
public class SpotifyApiManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /** Asks for the account (me); it fails when nobody is signed in or the token is refused. */
    public static void checkToken(SpotifyRequestCallback callback) {
        requestPath("me", callback);
    }

    /** A path under v1/ (me/playlists, playlists/{id}/tracks, browse/...). */
    public static void requestPath(String path, SpotifyRequestCallback callback) {
        // The short call variant reads the stored token at each request, so a new sign-in takes
        // effect on the next one.
        call("GET", SpotifyUrls.getApiUrl(path), null, null, callback);
    }

    /** Makes a playlist of the user's; the answer is the new playlist. */
    public static void createPlaylist(String name, SpotifyRequestCallback callback) {
        // The body is a JSON object holding only the name.
        call("POST", SpotifyUrls.getApiUrl("me/playlists"), "application/json",
                JsonConverter.toJson(Collections.singletonMap("name", name)), callback);
    }

    /** A playlist's tracks (every page), as one list headed by the playlist. */
    public static void loadMusicLists(final SpotifyPlayItem playlist, final ListCallback callback) {
        final List<LPPlayMusicList> lists = new ArrayList<>();
        // lists starts empty and is shared by every page's callback: the first page puts its list
        // in, and later pages add to that list's entries.
        loadPage(playlist, playlist.getPath(), lists, callback);
    }

    private static void loadPage(final SpotifyPlayItem playlist, String path, final List<LPPlayMusicList> lists, final ListCallback callback) {
        requestPath(path, new SpotifyRequestCallback() {
            @Override
            public void onSuccess(String response) {
                SpotifyRequestResult result = JsonConverter.fromJson(response, SpotifyRequestResult.class);
                LPPlayMusicList page = result == null ? null : result.getLPPlayMusicList(playlist);
                // A response that does not parse or yields no list ends the paging with what has
                // been gathered so far, which is empty on the first page.
                if (page == null) {
                    callback.onSuccess(lists);
                    return;
                }
                if (lists.isEmpty()) lists.add(page);
                else lists.get(0).getList().addAll(page.getList());
                // The next address is read only from a SpotifyHeader, and a null or empty one ends
                // the paging. Example: 250 tracks served 100 to a page take three requests, and
                // the third has no next.
                String next = page.getHeader() instanceof SpotifyHeader ? ((SpotifyHeader) page.getHeader()).getNext() : null;
                if (next != null && !next.isEmpty()) loadPage(playlist, next, lists, callback);
                else callback.onSuccess(lists);
            }

            @Override
            public void onError(Exception e) {
                // An error on any page is still reported as success, with the tracks loaded before
                // it.
                callback.onSuccess(lists);
            }
        });
    }

    /**
     * Readies a loaded list to be handed to the speaker: its header names the list's address and
     * its count; a recently played list keeps each track once (its latest play).
     */
    public static void prepareMusicList(LPPlayMusicList list, boolean recentlyPlayed) {
        if (list == null || list.getList() == null) return;
        if (recentlyPlayed) {
            Set<String> seen = new HashSet<>();
            for (Iterator<LPPlayItem> it = list.getList().iterator(); it.hasNext(); ) {
                LPPlayItem item = it.next();
                // HashSet.add returns false for an id already seen, so later copies are removed
                // and the first in list order stays. Ids are compared as text. Example: ids A, B,
                // A become A, B.
                if (item != null && !seen.add(String.valueOf(item.getTrackId()))) it.remove();
            }
        }
        // The count is taken after removal, so the example above gives "2".
        if (list.getHeader() != null) list.getHeader().setTotalTracks(String.valueOf(list.getList().size()));
    }

    /** The signed-in account as the speaker's play lists carry it. */
    public static LPAccount getAccount() {
        LPAccount account = new LPAccount();
        account.setSource("Spotify");
        SpotifyAccountUtil.SpotifyUserInfo info = SpotifyAccountUtil.getUserInfo();
        // Without a stored account or user, the id and name stay unset, but the token is still set
        // and may be null.
        if (info != null && info.user != null) {
            account.setUserId(info.user.id);
            account.setUserName(info.user.display_name);
        }
        account.setToken(SpotifyAccountUtil.getToken());
        return account;
    }

    /** Whether the entry is in the account's library (a playlist: followed); the answer is a JSON array of one boolean. */
    public static void isSaved(SpotifyPlayItem item, SpotifyRequestCallback callback) {
        // For a playlist the path is playlists/{id}/followers/contains. For any other type it is
        // me/{type}s/contains?ids={id}, so type "track" with id 7 gives me/tracks/contains?ids=7.
        call("GET", SpotifyUrls.getApiUrl(savedPath(item) + (isPlaylist(item) ? "/contains" : "/contains?ids=" + item.getTrackId())), null, null, callback);
    }

    /** Puts the entry into the account's library (a playlist: follows it) or takes it out. */
    public static void setSaved(SpotifyPlayItem item, boolean saved, SpotifyRequestCallback callback) {
        // PUT saves and DELETE removes, on the same paths without /contains, and a playlist sends
        // no ids.
        call(saved ? "PUT" : "DELETE", SpotifyUrls.getApiUrl(savedPath(item) + (isPlaylist(item) ? "" : "?ids=" + item.getTrackId())), null, null, callback);
    }

    /** Adds the tracks (their URIs) to the end of the playlist. */
    public static void addTracksToPlaylist(String playlistId, List<String> uris, SpotifyRequestCallback callback) {
        StringBuilder joined = new StringBuilder();
        // URIs are joined with commas and the whole string is encoded once, so each comma goes out
        // as %2C; an empty list sends an empty uris value.
        for (String uri : uris) joined.append(joined.length() == 0 ? "" : ",").append(uri);
        call("POST", SpotifyUrls.getApiUrl("playlists/" + playlistId + "/tracks?uris=" + enc(joined.toString())), null, null, callback);
    }

    private static boolean isPlaylist(SpotifyPlayItem item) {
        return "playlist".equals(item.getType());
    }

    private static String savedPath(SpotifyPlayItem item) {
        return isPlaylist(item) ? "playlists/" + item.getTrackId() + "/followers" : "me/" + item.getType() + "s";
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The source the speaker and the host know the account by. */
    public static String getSignOutInfo() {
        return "Spotify";
    }

    /** Trades the sign-in page's code for a token, then keeps the account it belongs to. */
    public static void exchangeCode(String code, final AccountCallback callback) {
        // Every form value is URL-encoded except the client id, which is sent exactly as
        // SpotifyConfig gives it.
        String form = "grant_type=authorization_code&code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                + "&redirect_uri=" + URLEncoder.encode(SpotifyUrls.REDIRECT_URI, StandardCharsets.UTF_8)
                + "&client_id=" + SpotifyConfig.getClientId();
        call("POST", SpotifyUrls.getTokenUrl(), "application/x-www-form-urlencoded", form, new SpotifyRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Map<?, ?> token = JsonConverter.fromJson(response, Map.class);
                final String accessToken = token == null ? null : (String) token.get("access_token");
                // A reply that does not parse or has no access_token goes to this callback's own
                // onError, which forwards it to the caller.
                if (accessToken == null) {
                    onError(new IOException("no token: " + response));
                    return;
                }
                // The new token is passed explicitly because the stored one, if any, is not yet
                // this account's.
                call("GET", SpotifyUrls.getApiUrl("me"), null, null, accessToken, new SpotifyRequestCallback() {
                    @Override
                    public void onSuccess(String me) {
                        // Stored before the caller hears of success, so requests made from its
                        // callback already use the new token.
                        SpotifyAccountUtil.saveUserInfo(me, accessToken);
                        callback.onSuccess(me, accessToken);
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    private static void call(String method, String url, String type, String body, SpotifyRequestCallback callback) {
        call(method, url, type, body, SpotifyAccountUtil.getToken(), callback);
    }

    private static void call(final String method, final String url, final String type, final String body,
                             final String token, final SpotifyRequestCallback callback) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod(method);
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(15000);
                    if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", type);
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // getResponseCode sends the request and waits for the status, within 10 s to
                    // connect and 15 s for each read.
                    int code = c.getResponseCode();
                    answer = read(code < 400 ? c.getInputStream() : c.getErrorStream());
                    // The error body is read first so that it can go into the message; a status of
                    // 400 or more becomes an IOException such as "HTTP 401: " followed by that
                    // body.
                    if (code >= 400) throw new IOException("HTTP " + code + ": " + answer);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                // onSuccess runs outside the try, so an exception it throws does not turn into an
                // onError call.
                callback.onSuccess(answer);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream returns null when there is no error body, and that case gives "".
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        try {
            // The stream is closed even when reading fails. The bytes are decoded as UTF-8 only at
            // the end, so a character split across two buffers stays whole.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
