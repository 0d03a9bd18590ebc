package com.galsaza.action.tidal;

import com.galsaza.model.DeviceItem;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;

import java.util.HashMap;
import java.util.Map;

/** The Tidal accounts the app knows, by speaker uuid. */
public class TidalUserManager {

    private static final TidalUserManager INSTANCE = new TidalUserManager();
    private final Map<String, TiDalGetUserInfoItem> accounts = new HashMap<>();

    public static TidalUserManager getInstance() {
        return INSTANCE;
    }

    /** The speaker's account; an empty one while none is known. */
    public synchronized TiDalGetUserInfoItem getUserInfo(String uuid) {
        TiDalGetUserInfoItem item = accounts.get(uuid);
        return item != null ? item : new TiDalGetUserInfoItem();
    }

    /** The current speaker's account. */
    public synchronized TiDalGetUserInfoItem getUserInfo() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        return getUserInfo(device == null ? "" : device.uuid);
    }
}
