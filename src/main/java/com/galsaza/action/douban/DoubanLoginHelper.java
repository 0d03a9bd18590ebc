package com.galsaza.action.douban;

import android.content.Context;

import com.galsaza.app.WAApplication;

/** The Douban account last signed in with, kept on the phone. */
public class DoubanLoginHelper {

    public static void saveAccount(String username, String password) {
        WAApplication.appInstance.getSharedPreferences("douban_login", Context.MODE_PRIVATE).edit()
                .putString("username", username == null ? "" : username)
                .putString("password", password == null ? "" : password).apply();
    }

    /** Forgets the stored account (the source menu calls it when the speaker's Douban login fails). */
    public static void clearSession() {
        WAApplication.appInstance.getSharedPreferences("douban_login", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
