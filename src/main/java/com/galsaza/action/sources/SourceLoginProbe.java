package com.galsaza.action.sources;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.kit.source.callback.LoginStateCallback;

import org.json.JSONObject;

/**
 * Asks the speaker whether a music service is signed in on it (getUserInfo:source): msg
 * "Auto_Define" is a signed-in account, any other answer ("not login") needs a sign-in.
 */
public class SourceLoginProbe {

    public static void load(DeviceItem device, final String source, final LoginStateCallback callback) {
        if (device == null) {
            callback.onError(new IllegalStateException("no speaker"));
            return;
        }
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    String msg = new JSONObject(((ResponseData) result).body).optString("msg");
                    if ("Auto_Define".equals(msg)) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onLoginRequired("");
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
}
