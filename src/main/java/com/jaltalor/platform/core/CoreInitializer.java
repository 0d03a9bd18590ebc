package com.jaltalor.platform.core;

import android.app.Application;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.utils.Logger;

/** Starts and ends the SDK's core: its services against the API base of the setting. */
public class CoreInitializer {
    private static volatile boolean started;

    public static void init(Application application) {
        ApiProvider.Services.getContentApi();
        ApiProvider.Services.getAlbumApi();
        started = true;
        Logger.debug("CoreInitializer", "api base =", ApiProvider.baseUrl());
    }

    public static void release() {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }
}
