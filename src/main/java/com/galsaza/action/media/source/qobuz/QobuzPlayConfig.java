package com.galsaza.action.media.source.qobuz;

import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;

/**
 * How Qobuz lists are handed to a speaker: the format the speaker asks the service for (from the
 * chosen streaming quality) and the list address with the token of the account that speaker is
 * signed in with.
 */
public class QobuzPlayConfig {

    /** The service's format ids for the qualities 1 (MP3 320) to 4 (Hi-Res 24/192). */
    private static final String[] FORMATS = {"5", "6", "7", "27"};

    public static String getRequestQuality() {
        int quality = AccountManager.getInstance().getQuality();
        return quality >= 1 && quality <= FORMATS.length ? FORMATS[quality - 1] : "";
    }

    /** Play last needs a signed-in account: the speaker loads the tracks with its token. */
    public static boolean isPlayLastEnabled() {
        QobuzGetUserInfoItem user = AccountManager.getInstance().getUserInfo();
        return user != null && user.auth_token != null && !user.auth_token.isEmpty();
    }

    /** The address with the token of the account signed in on that speaker (unchanged when none is). */
    public static String buildSearchUrl(DeviceItem device, String url) {
        if (device == null || url == null) return url;
        QobuzGetUserInfoItem user = AccountManager.getInstance().getUserInfo(device.uuid);
        if (user.auth_token == null || user.auth_token.isEmpty()) return url;
        return url.replaceAll("user_auth_token=[^&]*", "user_auth_token=" + user.auth_token);
    }
}
