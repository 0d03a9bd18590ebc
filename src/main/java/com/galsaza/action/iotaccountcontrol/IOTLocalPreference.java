package com.galsaza.action.iotaccountcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The cloud account kept on the phone: the signed-in account name, its access and refresh tokens,
 * their expiry and the account id. Callers reach it as IOTLocalPreference.Companion.
 */
public class IOTLocalPreference {

    public static final Companion Companion = new Companion();

    private static final String FILE = "iot_account";

    /** The app's id on the account cloud, which names the speaker projects it serves. */
    public static String getAppId() {
        return WAApplication.appInstance.getPackageName();
    }

    public static final class Companion {

        private SharedPreferences prefs() {
            return WAApplication.appInstance.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }

        private String getString(String key) {
            return prefs().getString(key, "");
        }

        private void put(String key, String value) {
            prefs().edit().putString(key, value).apply();
        }

        public String getLoginAccount() {
            return getString("account");
        }

        public void saveAccount(String account) {
            put("account", account);
        }

        public String getAccessToken() {
            return getString("access_token");
        }

        public void saveAccessToken(String token) {
            put("access_token", token);
        }

        public String getRefreshToken() {
            return getString("refresh_token");
        }

        public void saveRefreshToken(String token) {
            put("refresh_token", token);
        }

        public String getAccountId() {
            return getString("account_id");
        }

        public void saveAccountId(String id) {
            put("account_id", id);
        }

        /** The signed-in account as the cloud's skill requests name it: account and accountId. */
        public com.google.gson.JsonObject getLoginInfo() {
            com.google.gson.JsonObject info = new com.google.gson.JsonObject();
            info.addProperty("account", getLoginAccount());
            info.addProperty("accountId", getAccountId());
            return info;
        }

        public void setExpireTime(long time) {
            prefs().edit().putLong("expire_time", time).apply();
        }
    }
}
