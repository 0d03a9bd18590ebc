package com.zentalia.amazonmusic_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galsaza.app.WAApplication;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Amazon Music's sign-in kept on the phone (tokens, the account's user and e-mail), the explicit
 * songs setting, the loading dialog, and the speaker's encrypted tokens.
 */
public class AMUtils {
    private static final String PREFS = "amazon_music";

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : WAApplication.appInstance;
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setLoading(Activity activity, boolean show, String text) {
        WAApplication.appInstance.showLoading(activity, show, text);
    }

    public static void showLoading(Activity activity, long timeoutMs, String text) {
        WAApplication.appInstance.showLoading(activity, timeoutMs, text);
    }

    /** 0: explicit songs play; 1: they are blocked on this device */
    public static int getExplicitMode(Context context) {
        return prefs(context).getInt("explicit_mode", 0);
    }

    static void setExplicitMode(Context context, int mode) {
        prefs(context).edit().putInt("explicit_mode", mode).apply();
    }

    /** A node's description "a=1&b=2#anchor" as the query "?a=1&b=2". */
    public static String buildQuery(String description) {
        String q = description.contains("#") ? description.substring(0, description.indexOf('#')) : description;
        return q.isEmpty() ? "" : "?" + q;
    }

    public static void saveToken(Context context, AMTokenBean bean) {
        prefs(context).edit().putString("token", JsonParser.toJson(bean)).apply();
    }

    public static AMTokenBean getToken(Context context) {
        String json = prefs(context).getString("token", null);
        return json == null ? null : JsonParser.fromJson(json, AMTokenBean.class);
    }

    public static void clearToken() {
        prefs(null).edit().remove("token").remove("username").remove("email").apply();
    }

    /** the Amazon user signed in on the phone */
    public static String getLoginUsername(Context context) {
        return prefs(context).getString("username", "");
    }

    public static String getEmail(Context context) {
        return prefs(context).getString("email", "");
    }

    public static void saveAccount(Context context, String username, String email) {
        prefs(context).edit().putString("username", username).putString("email", email).apply();
    }

    /** A speaker's token (Base64 of AES with the key given, the first 16 characters of its uuid). */
    public static String decryptToken(String encrypted, String key, Context context) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
