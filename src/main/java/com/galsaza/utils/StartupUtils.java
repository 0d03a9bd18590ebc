package com.galsaza.utils;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** Makes sure the utility library knows the app before a setup page uses its Wi-Fi helpers. */
public class StartupUtils {

    public static void init(Context context) {
        Utils.init((Application) context.getApplicationContext());
    }
}
