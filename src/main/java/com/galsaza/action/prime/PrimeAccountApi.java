package com.galsaza.action.prime;

import android.os.Handler;
import android.os.Looper;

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
 * Answers come on the main thread.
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
        final Handler main = new Handler(Looper.getMainLooper());
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String body = ((ResponseData) result).body;
                boolean signedIn;
                try {
                    signedIn = "Auto_Define".equals(new JSONObject(body).optString("msg"));
                } catch (Exception e) {
                    main.post(() -> callback.onFailure(3, e));
                    return;
                }
                PrimeLoginState.loggedIn = signedIn;
                if (signedIn) {
                    DeviceTokenBean token = new Gson().fromJson(body, DeviceTokenBean.class);
                    main.post(() -> callback.onSuccess(token));
                } else {
                    main.post(callback::onNotLogin);
                }
            }

            @Override
            public void onFailure(Exception e) {
                main.post(() -> callback.onFailure(2, e));
            }
        });
    }
}
