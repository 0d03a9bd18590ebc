package com.galsaza.action.qobuz;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** The signed-in Qobuz account (held in memory, and saved so the sign-in page can fill it in), the chosen streaming quality and the main page's genre filter. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private QobuzGetUserInfoItem userInfo;
    /** the genres of the main page's filter (GenresItem), loaded once by the filter page */
    private final List<QobuzBaseItem> genres = new ArrayList<>();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public QobuzGetUserInfoItem getUserInfo() {
        if (userInfo == null) {
            String saved = prefs().getString("user", null);
            if (saved != null) userInfo = new Gson().fromJson(saved, QobuzGetUserInfoItem.class);
        }
        return userInfo;
    }

    /** The account signed in with the speaker of that uuid; a blank one for another speaker. */
    public QobuzGetUserInfoItem getUserInfo(String guid) {
        QobuzGetUserInfoItem user = getUserInfo();
        return user != null && guid.equals(user.guid) ? user : new QobuzGetUserInfoItem();
    }

    public void setUserInfo(QobuzGetUserInfoItem item) {
        userInfo = item;
    }

    public void saveUserInfo(QobuzGetUserInfoItem item) {
        prefs().edit().putString("user", new Gson().toJson(item)).apply();
    }

    /** The chosen streaming quality, 1 (MP3 320) to 4 (Hi-Res 24/192); MP3 until one is chosen. */
    public int getQuality() {
        return prefs().getInt("quality", 1);
    }

    public void setStreamingQuality(int quality) {
        prefs().edit().putInt("quality", quality).apply();
    }

    private static SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences("qobuz_account", Context.MODE_PRIVATE);
    }

    /** The main page's genre filter: its genres (empty until the filter page loads them). */
    public List<QobuzBaseItem> getItems() {
        return genres;
    }

    /** The genre ids chosen for the main page, separated by commas ("" for all). */
    public String getSelectedIds() {
        return prefs().getString("genres", "");
    }

    public void setSelectedIds(String ids) {
        prefs().edit().putString("genres", ids).apply();
    }
}
