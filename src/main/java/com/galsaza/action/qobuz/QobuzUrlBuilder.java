package com.galsaza.action.qobuz;

import java.util.Locale;

/**
 * The Qobuz API addresses the speaker loads an album's or a playlist's tracks from (the same
 * form the album and playlist pages hand the speaker), with the app id and the account's token.
 */
public class QobuzUrlBuilder {

    public static String albumUrl(String albumId) {
        return String.format("http://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&offset=0&limit=500&user_auth_token=%s",
                albumId, ApiConstants.APP_ID, token());
    }

    public static String playlistUrl(int offset, int limit, String playlistId, String extra) {
        return String.format(Locale.ROOT, "http://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s",
                ApiConstants.APP_ID, playlistId, extra, offset, limit, token());
    }

    private static String token() {
        return AccountManager.getInstance().getUserInfo() == null ? "" : AccountManager.getInstance().getUserInfo().auth_token;
    }
}
