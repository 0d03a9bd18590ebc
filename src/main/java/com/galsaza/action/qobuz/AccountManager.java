package com.galsaza.action.qobuz;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.google.gson.Gson;

/** The signed-in Qobuz account: held in memory, and saved so the sign-in page can fill it in. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private QobuzGetUserInfoItem userInfo;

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

    public void setUserInfo(QobuzGetUserInfoItem item) {
        userInfo = item;
    }

    public void saveUserInfo(QobuzGetUserInfoItem item) {
        prefs().edit().putString("user", new Gson().toJson(item)).apply();
    }

    private static SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences("qobuz_account", Context.MODE_PRIVATE);
    }
}
