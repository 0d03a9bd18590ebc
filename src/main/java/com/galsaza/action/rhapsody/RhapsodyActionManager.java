package com.galsaza.action.rhapsody;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;

/** Asks a speaker which Napster (Rhapsody) account is signed in on it. */
public class RhapsodyActionManager {

    public interface RhapsodyUserInfoCallback {
        void onSuccess(RhapsodyGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    private static final RhapsodyActionManager INSTANCE = new RhapsodyActionManager();

    public static RhapsodyActionManager getInstance() {
        return INSTANCE;
    }

    /** The answer of the speaker with this uuid to getUserInfo:source (msg "not login" when no one is signed in). */
    public void getUserInfo(String uuid, String source, final RhapsodyUserInfoCallback callback) {
        DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(uuid);
        if (device == null) {
            callback.onFailure(new IllegalStateException("no speaker " + uuid));
            return;
        }
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, RhapsodyGetUserInfoItem.class));
                } catch (RuntimeException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
