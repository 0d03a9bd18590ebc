package com.galsaza.action.playqueue.support;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/** What the selected speaker's firmware offers, by the version of its services list. */
public class FeatureSupport {

    /** Whether the selected speaker's services version is the one given or newer ("1.2" is met by "1.2" and "1.10"). */
    public static boolean supportsVersion(String version) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null || device.servicesCapability == null || device.servicesCapability.getVersion() == null) return false;
        String[] have = device.servicesCapability.getVersion().split("\\.");
        String[] want = version.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int h = i < have.length ? number(have[i]) : 0;
            int w = i < want.length ? number(want[i]) : 0;
            if (h != w) return h > w;
        }
        return true;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
