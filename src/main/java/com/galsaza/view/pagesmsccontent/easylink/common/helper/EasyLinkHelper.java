package com.galsaza.view.pagesmsccontent.easylink.common.helper;

import android.content.pm.PackageManager;

import com.galsaza.app.WAApplication;

/** EasyLink setup sends the Wi-Fi details to a new speaker over the phone's Wi-Fi. */
public class EasyLinkHelper {

    /** Whether the phone has the Wi-Fi that EasyLink setup needs. */
    public static boolean isSupported() {
        return WAApplication.appInstance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }
}
