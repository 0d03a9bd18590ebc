package com.galsaza.utils;

import com.blankj.utilcode.util.SPUtils;

/** Which way the app browses the network's services: through NsdBrowseManager when set, else BonjourBrowser. */
public class DiscoveryModeUtil {

    public static boolean isServiceBrowseEnabled() {
        return SPUtils.getInstance("discovery_mode").getBoolean("service_browse", false);
    }
}
