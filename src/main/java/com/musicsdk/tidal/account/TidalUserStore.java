/*
 * Keeps the signed-in account and its access token in static fields, backed by a private
 * preferences file. After the first load, reads come from memory. getUserInfo loads both values
 * together and getToken goes through it. saveUserInfo and clear change memory and the file in one
 * step. All four methods lock on the class.
 */
package com.musicsdk.tidal.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.musicsdk.common.util.JsonConverter;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

/** The signed-in Tidal account and its token, kept in the app's preferences. */
public class TidalUserStore {
    private static final String PREFS = "tidal_account";
    /**
     * A null userInfo means not loaded, so while it stays null each call reads the preferences
     * again.
     */
    private static TidalUserInfo userInfo;
    private static String token;

    private static SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized TidalUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = JsonConverter.fromJson(prefs().getString("user", null), TidalUserInfo.class);
            // The token is loaded in the same step, which is why getToken calls getUserInfo first.
            token = prefs().getString("token", null);
        }
        return userInfo;
    }

    public static synchronized String getToken() {
        getUserInfo();
        return token;
    }

    public static synchronized void saveUserInfo(TidalUserInfo info, String accessToken) {
        userInfo = info;
        token = accessToken;
        // Memory is set before the write, so readers see the new values even before apply has
        // stored them.
        prefs().edit().putString("user", JsonConverter.toJson(info)).putString("token", accessToken).apply();
    }

    public static synchronized void clear() {
        userInfo = null;
        token = null;
        // Clears every key in this preferences file, not only the two written above.
        prefs().edit().clear().apply();
    }
}
