/*
 * Sends "getUserInfo:<source>" to the app's current speaker and maps the answer's body with Gson
 * onto a DeezerUserInfoItem, reporting the outcome through a callback.
 */
package com.galsaza.action.deezer;

import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;

/** Asks the current speaker which Deezer account is signed in on it. */
public class DeezerAction {

    public interface DeezerUserInfoCallback {
        void onSuccess(DeezerUserInfoItem value);

        void onFailure(Throwable error);
    }

    private static final DeezerAction INSTANCE = new DeezerAction();

    public static DeezerAction getInstance() {
        return INSTANCE;
    }

    /** The speaker's answer to getUserInfo:source (msg "Auto_Define" when an account is signed in). */
    public void requestUserInfo(String source, final DeezerUserInfoCallback callback) {
        // Without a current speaker no command is sent and the failure is reported at once.
        if (WAApplication.appInstance.currentDevice == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        DataService.getInstance(WAApplication.appInstance.currentDevice).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A body that is not JSON or an answer that is not a ResponseData throws a
                    // RuntimeException and ends in onFailure; an empty body gives a null item from
                    // Gson.
                    callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, DeezerUserInfoItem.class));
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
