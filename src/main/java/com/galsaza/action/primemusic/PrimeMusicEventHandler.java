/*
 * Turns speaker reports into toasts through the application. Each text is taken from one field of
 * a JSON message, and the raw message is shown when that fails.
 */
package com.galsaza.action.primemusic;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.zalsabex.SkinResources;

import org.json.JSONObject;

/** Shows what a speaker reports about Prime Music (events, play errors, sign-out). */
public class PrimeMusicEventHandler {

    public static void onLogout() {
        WAApplication.appInstance.showToast(null, true, SkinResources.getString("primemusic_Logged_out"));
    }

    public static void handleMessage(Activity activity, String message) {
        WAApplication.appInstance.showToast(activity, true, textOf(message, "eventType"));
    }

    public static void showPlayError(Activity activity, String content) {
        WAApplication.appInstance.showToast(activity, true, textOf(content, "message"));
    }

    /**
     * Falls back to the whole input when it is not JSON or the key's value is empty, e.g.
     * {"eventType":""} is shown as that text itself.
     */
    private static String textOf(String json, String key) {
        try {
            String text = new JSONObject(json).optString(key);
            if (!StringUtils.isEmpty(text)) return text;
        } catch (Exception ignored) {
        }
        return json;
    }
}
