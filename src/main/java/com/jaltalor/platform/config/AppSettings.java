package com.jaltalor.platform.config;

import android.app.Application;
import android.content.Context;

/** The SDK's base settings: the application it runs in. */
public class AppSettings {
    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
