package com.galsaza.action.iheartradio;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

import java.util.HashMap;
import java.util.Map;

/** The iHeartRadio accounts the app learnt from the speakers, by speaker uuid. */
public class IHeartRadioAccountManager {

    private static final IHeartRadioAccountManager INSTANCE = new IHeartRadioAccountManager();
    private final Map<String, NIHeartRadioGetUserInfoItem> accounts = new HashMap<>();

    public static IHeartRadioAccountManager getInstance() {
        return INSTANCE;
    }

    /** The speaker's account; an empty one while none is known. */
    public synchronized NIHeartRadioGetUserInfoItem getUserInfo(String uuid) {
        NIHeartRadioGetUserInfoItem item = accounts.get(uuid);
        return item != null ? item : new NIHeartRadioGetUserInfoItem();
    }

    /** The current speaker's account. */
    public synchronized NIHeartRadioGetUserInfoItem getUserInfo() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        return getUserInfo(device == null ? "" : device.uuid);
    }

    public synchronized void saveUserInfo(NIHeartRadioGetUserInfoItem item, String uuid) {
        accounts.put(uuid, item);
    }
}
