package com.lpms.spotify;

import com.lpms.spotify.account.SpotifyAccountUtil;
import com.lpms.spotify.callback.SpotifyRequestCallback;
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
import java.util.Collections;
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
        call("GET", SpotifyUrls.getApiUrl(path), null, null, callback);
    }

    /** Makes a playlist of the user's; the answer is the new playlist. */
    public static void createPlaylist(String name, SpotifyRequestCallback callback) {
        call("POST", SpotifyUrls.getApiUrl("me/playlists"), "application/json",
                JsonConverter.toJson(Collections.singletonMap("name", name)), callback);
    }

    /** The source the speaker and the host know the account by. */
    public static String getSignOutInfo() {
        return "Spotify";
    }

    /** Trades the sign-in page's code for a token, then keeps the account it belongs to. */
    public static void exchangeCode(String code, final AccountCallback callback) {
        String form = "grant_type=authorization_code&code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                + "&redirect_uri=" + URLEncoder.encode(SpotifyUrls.REDIRECT_URI, StandardCharsets.UTF_8)
                + "&client_id=" + SpotifyConfig.getClientId();
        call("POST", SpotifyUrls.getTokenUrl(), "application/x-www-form-urlencoded", form, new SpotifyRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Map<?, ?> token = JsonConverter.fromJson(response, Map.class);
                final String accessToken = token == null ? null : (String) token.get("access_token");
                if (accessToken == null) {
                    onError(new IOException("no token: " + response));
                    return;
                }
                call("GET", SpotifyUrls.getApiUrl("me"), null, null, accessToken, new SpotifyRequestCallback() {
                    @Override
                    public void onSuccess(String me) {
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
                    int code = c.getResponseCode();
                    answer = read(code < 400 ? c.getInputStream() : c.getErrorStream());
                    if (code >= 400) throw new IOException("HTTP " + code + ": " + answer);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(answer);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
