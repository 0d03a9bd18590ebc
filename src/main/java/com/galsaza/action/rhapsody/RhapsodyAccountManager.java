package com.galsaza.action.rhapsody;

import com.galsaza.model.DeviceItem;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

import java.util.HashMap;
import java.util.Map;

/** The Napster (Rhapsody) accounts the app learnt from the speakers, by speaker uuid and service name. */
public class RhapsodyAccountManager {

    private static final RhapsodyAccountManager INSTANCE = new RhapsodyAccountManager();
    private final Map<String, RhapsodyGetUserInfoItem> accounts = new HashMap<>();

    public static RhapsodyAccountManager getInstance() {
        return INSTANCE;
    }

    /** The speaker's account for the service; an empty one while none is known. */
    public synchronized RhapsodyGetUserInfoItem getUserInfo(String uuid, String source) {
        RhapsodyGetUserInfoItem item = accounts.get(uuid + "/" + source);
        return item != null ? item : new RhapsodyGetUserInfoItem();
    }

    /** The current speaker's account for the service. */
    public synchronized RhapsodyGetUserInfoItem getUserInfo(String source) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        return getUserInfo(device == null ? "" : device.uuid, source);
    }

    /** The user id the current speaker's queues of the service carry: the account's name when signed in ("Auto_Define"), else null. */
    public synchronized String getUserId(String source) {
        RhapsodyGetUserInfoItem item = getUserInfo(source);
        return "Auto_Define".equals(item.msg) ? item.username : null;
    }

    public synchronized void saveUserInfo(RhapsodyGetUserInfoItem item, String uuid, String source) {
        accounts.put(uuid + "/" + source, item);
    }

    /** Keeps the account the login page signed in with for the speaker (the current source's). */
    public synchronized void saveUserInfo(String username, String passwd, String uuid) {
        RhapsodyGetUserInfoItem item = getUserInfo(uuid, NapsterApi.currentSource);
        item.username = username;
        item.passwd = passwd;
        accounts.put(uuid + "/" + NapsterApi.currentSource, item);
    }
}
