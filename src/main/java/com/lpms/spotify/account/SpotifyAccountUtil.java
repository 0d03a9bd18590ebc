/*
 * Stores the "me" JSON and the access token together in a private preferences file. getToken and
 * getUserInfo read them back and return null until MusicConfig.context is set, and clear removes
 * both.
 */
package com.lpms.spotify.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.config.MusicConfig;

import java.util.List;
import java.util.Map;

/** The signed-in Spotify account and its token, kept in the app's preferences. */
public class SpotifyAccountUtil {
    private static final String PREFS = "spotify_account";

    /** The account as the API's "me" tells it. */
    public static class SpotifyUser {
        public String id;
        public String display_name;
        public String email;
        public String product;
        public List<Map<String, Object>> images;

        /**
         * Gives the first image's url, or "" when there are no images; a missing url key gives the
         * text "null".
         */
        public String getUserImage() {
            return images == null || images.isEmpty() ? "" : String.valueOf(images.get(0).get("url"));
        }
    }

    public static class SpotifyUserInfo {
        public SpotifyUser user;
        public String token;
    }

    private static SharedPreferences prefs() {
        return MusicConfig.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Both keys are written in one edit, so they are replaced together.
     */
    public static void saveUserInfo(String me, String token) {
        prefs().edit().putString("me", me).putString("token", token).apply();
    }

    public static SpotifyUserInfo getUserInfo() {
        // Without a stored token nothing is returned, even when a "me" JSON is stored.
        if (MusicConfig.context == null || getToken() == null) return null;
        SpotifyUserInfo info = new SpotifyUserInfo();
        info.user = JsonConverter.fromJson(prefs().getString("me", null), SpotifyUser.class);
        info.token = getToken();
        return info;
    }

    public static String getToken() {
        return MusicConfig.context == null ? null : prefs().getString("token", null);
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
