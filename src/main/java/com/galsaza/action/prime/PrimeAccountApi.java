package com.galsaza.action.prime;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;

import org.json.JSONObject;

/**
 * The Amazon Music account a speaker keeps (getUserInfo:Prime): signed in ("Auto_Define"), its
 * user and tokens come as a DeviceTokenBean; any other answer means no one is signed in there.
 */
public class PrimeAccountApi {

    public interface UserInfoCallback {
        /** result: the speaker's DeviceTokenBean */
        void onSuccess(Object result);

        void onNotLogin();

        /** code 1: no speaker, 2: the speaker could not be asked, 3: an answer that is no account */
        void onFailure(int code, Exception error);
    }

    public static void getUserInfo(DeviceItem device, String source, final UserInfoCallback callback) {
        if (device == null) {
            callback.onFailure(1, new IllegalStateException("no speaker"));
            return;
        }
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String body = ((ResponseData) result).body;
                try {
                    PrimeLoginState.loggedIn = "Auto_Define".equals(new JSONObject(body).optString("msg"));
                } catch (Exception e) {
                    callback.onFailure(3, e);
                    return;
                }
                if (PrimeLoginState.loggedIn) {
                    callback.onSuccess(new Gson().fromJson(body, DeviceTokenBean.class));
                } else {
                    callback.onNotLogin();
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(2, e);
            }
        });
    }
}
