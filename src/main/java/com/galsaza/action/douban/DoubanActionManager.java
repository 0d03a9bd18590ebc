package com.galsaza.action.douban;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/** Asks a speaker which Douban account is signed in on it. */
public class DoubanActionManager {

    /** The speaker's answer to getUserInfo:Douban (no Login_username when no one is signed in). */
    public void getUserInfo(DeviceItem device, final DeviceService.DoubanUserInfoCallback callback) {
        DataService.getInstance(device).command("getUserInfo:Douban", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, SourceItemDouban.class));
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
