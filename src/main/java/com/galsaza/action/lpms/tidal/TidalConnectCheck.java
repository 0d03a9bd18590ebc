package com.galsaza.action.lpms.tidal;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.lpms.common.callback.LpmsCallback;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.account.TidalUserStore;
import com.musicsdk.tidal.account.TidalWebLogin;
import com.musicsdk.tidal.callback.ResultCallback;
import com.musicsource.config.GlobalConfig;
import com.zentalia.baseui.ContentQueueHelper;

import java.io.IOException;

/**
 * Before the Tidal pages open: sets up the app's side of them (TidalHost), then looks up the
 * signed-in account. Signed in: onSuccess; no account, or one the service no longer knows:
 * onLoginRequired with the service's sign-in page.
 */
public class TidalConnectCheck {

    /** The new Tidal pages drive a speaker that is there. */
    public static boolean isSupported(DeviceItem device, boolean fromMenu) {
        return device != null;
    }

    /** The sound-quality page needs a signed-in account. */
    public static boolean isQualityEnabled() {
        return TidalUserStore.getUserInfo() != null;
    }

    public static void getUserInfo(DeviceItem device, final LpmsCallback callback) {
        install();
        final String loginUrl = TidalApi.getLoginUrl(TidalWebLogin.REDIRECT_URI);
        if (TidalUserStore.getUserInfo() == null) {
            callback.onLoginRequired(loginUrl);
            return;
        }
        TidalApi.getInstance().loadUserInfo(new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                callback.onSuccess(src);
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof IOException && String.valueOf(e.getMessage()).startsWith("HTTP 401")) {
                    TidalUserStore.clear();
                    callback.onLoginRequired(loginUrl);
                } else {
                    callback.onFailed(e);
                }
            }
        });
    }

    static void install() {
        WAApplication app = WAApplication.appInstance;
        GlobalConfig.resources = app.getResources();
        MusicConfig.resources = app.getResources();
        MusicConfig.context = app;
        TidalHost host = new TidalHost();
        ContentQueueHelper.AesCipher = host;
        MusicConfig.player = host;
    }
}
