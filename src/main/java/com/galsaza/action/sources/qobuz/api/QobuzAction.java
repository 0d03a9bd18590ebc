package com.galsaza.action.sources.qobuz.api;

import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.model.DeviceItem;
import com.kit.source.callback.LoginStateCallback;

/** Whether Qobuz is signed in on the speaker. */
public class QobuzAction {

    public static void load(DeviceItem device, LoginStateCallback callback) {
        SourceLoginProbe.load(device, "Qobuz", callback);
    }

    /** Whether a Qobuz account is signed in on the phone. */
    public static boolean isLoggedIn() {
        return AccountManager.getInstance().getUserInfo() != null;
    }
}
