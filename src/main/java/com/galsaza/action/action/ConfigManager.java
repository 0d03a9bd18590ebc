/*
 * Holds the shared play item in a singleton and builds fresh Config, AccessInfo and Device
 * snapshots from it and from the app's current speaker on every call.
 */
package com.galsaza.action.action;

import com.galsaza.app.WAApplication;
import com.galsaza.model.model.PlayItem;

/** QingTing's session: the play item (root category and token) and the speaker it is for. */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * Starts as an empty item, so token reads before setPlayItem give whatever PlayItem defaults
     * to, not a crash.
     */
    private PlayItem playItem = new PlayItem();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public PlayItem getPlayItem() {
        return playItem;
    }

    public void setPlayItem(PlayItem item) {
        playItem = item;
    }

    /** The speaker's address, the token and the programme order. */
    public static class Config {
        public String ip;
        public String token;
        /**
         * Programmes are listed in ascending order unless a caller changes it.
         */
        public String orderType = "asc";
    }

    public static class AccessInfo {
        public String accessToken;
    }

    public static class Device {
        public String ip;
    }

    public Config getConfig() {
        Config c = new Config();
        c.ip = getCurrentDevice().ip;
        c.token = playItem.access_token;
        return c;
    }

    public AccessInfo getAccessInfo() {
        AccessInfo a = new AccessInfo();
        a.accessToken = playItem.access_token;
        return a;
    }

    public Device getCurrentDevice() {
        Device d = new Device();
        // An empty address stands for having no current speaker.
        d.ip = WAApplication.appInstance.currentDevice == null ? "" : WAApplication.appInstance.currentDevice.IP;
        return d;
    }
}
