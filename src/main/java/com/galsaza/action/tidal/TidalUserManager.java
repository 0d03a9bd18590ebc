package com.galsaza.action.tidal;

import com.galsaza.model.DeviceItem;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.musicsdk.tidal.account.TidalUserStore;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

import java.util.HashMap;
import java.util.Map;

/** The Tidal accounts the app knows, by speaker uuid. */
public class TidalUserManager {

    private static final TidalUserManager INSTANCE = new TidalUserManager();
    private final Map<String, TiDalGetUserInfoItem> accounts = new HashMap<>();

    public static TidalUserManager getInstance() {
        return INSTANCE;
    }

    /**
     * The speaker's account; while none is known for it, the account signed in on the app's Tidal
     * sign-in page (its token is the session), else an empty one.
     */
    public synchronized TiDalGetUserInfoItem getUserInfo(String uuid) {
        TiDalGetUserInfoItem item = accounts.get(uuid);
        if (item != null) return item;
        item = new TiDalGetUserInfoItem();
        TidalUserInfo info = TidalUserStore.getUserInfo();
        if (info != null && info.getUser() != null) {
            item.userId = String.valueOf(info.getUser().getUserId());
            item.username = info.getUser().getUsername();
            item.sessionId = TidalUserStore.getToken();
            item.msg = "Auto_Define";
        }
        return item;
    }

    /** The current speaker's account. */
    public synchronized TiDalGetUserInfoItem getUserInfo() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        return getUserInfo(device == null ? "" : device.uuid);
    }

    /** Keeps (or, with null, forgets) the account signed in on a speaker. */
    public synchronized void setUserInfo(String uuid, TiDalGetUserInfoItem item) {
        if (item == null) accounts.remove(uuid);
        else accounts.put(uuid, item);
    }
}
