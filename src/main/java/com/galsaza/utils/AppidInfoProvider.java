package com.galsaza.utils;

import com.galsaza.utils.cloudRequest.model.AppidInfo;

/**
 * The cloud app id and keys given to this build at run time; null until set, and then the
 * app's own string resources are used.
 */
public class AppidInfoProvider {
    private static AppidInfo appidInfo;

    public static AppidInfo getAppidInfo() {
        return appidInfo;
    }
}
