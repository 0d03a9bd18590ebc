package com.galsaza.action.iheartradio;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;

/** Asks a speaker which iHeartRadio account is signed in on it. */
public class IHeartRadioActionManager {

    public interface IHeartRadioUserInfoCallback {
        void onSuccess(NIHeartRadioGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    private static final IHeartRadioActionManager INSTANCE = new IHeartRadioActionManager();

    public static IHeartRadioActionManager getInstance() {
        return INSTANCE;
    }

    /** The speaker's answer to getUserInfo:source (msg "not login" when no one is signed in). */
    public void getUserInfo(DeviceItem device, String source, final IHeartRadioUserInfoCallback callback) {
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, NIHeartRadioGetUserInfoItem.class));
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

    /** As getUserInfo, for a callback that takes the parsed account as its result. */
    public void requestUserInfo(DeviceItem device, String source, final ResultCallback callback) {
        getUserInfo(device, source, new IHeartRadioUserInfoCallback() {
            @Override
            public void onSuccess(NIHeartRadioGetUserInfoItem item) {
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error instanceof Exception ? (Exception) error : new Exception(error));
            }
        });
    }
}
