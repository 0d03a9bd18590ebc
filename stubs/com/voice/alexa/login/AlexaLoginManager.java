/*
 * Replacement for the vendor's Alexa login module (not served by any registry): asks a speaker,
 * through its web commands (DataService), whether it is signed in to Alexa and for its Alexa
 * profile, and signs it out. Answers arrive on a background thread.
 */
package com.voice.alexa.login;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;

import org.json.JSONObject;

public class AlexaLoginManager {

    /** signed in: onLoggedIn; else the profile: onProfileReceived, or onNotLoggedIn without one */
    public static void requestProfile(final DeviceItem device, final AlexaCallback callback) {
        DataService.getInstance(device).command("getVoiceLoginStatus:ALEXA", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    if ("login".equals(new JSONObject(result.toString()).optString("msg"))) {
                        callback.onLoggedIn();
                    } else {
                        profile(device, callback);
                    }
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }
        });
    }

    /** signs the speaker out of Alexa, then answers with its profile as requestProfile does */
    public static void logout(final DeviceItem device, final AlexaCallback callback) {
        DataService.getInstance(device).command("alexaLogout", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if ("OK".equals(result.toString().trim())) {
                    profile(device, callback);
                } else {
                    callback.onError(new Exception(result.toString()));
                }
                callback.onFinish();
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    private static void profile(DeviceItem device, final AlexaCallback callback) {
        DataService.getInstance(device).command("getAlexaProfile", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AlexaProfileInfo info = parseProfile(result.toString());
                if (info == null) {
                    callback.onNotLoggedIn();
                } else {
                    callback.onProfileReceived(info);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }
        });
    }

    /** the profile in a speaker's reply, or null when it has none or lacks a part */
    public static AlexaProfileInfo parseProfile(String body) {
        try {
            JSONObject o = new JSONObject(body);
            AlexaProfileInfo info = new AlexaProfileInfo();
            info.name = o.optString("name");
            info.client_id = o.optString("client_id");
            info.client_secert = o.optString("client_secret");
            info.url = o.optString("url");
            info.dsn = o.optString("dsn");
            if (info.name.isEmpty() || info.client_id.isEmpty() || info.url.isEmpty()) return null;
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
