package com.galsaza.view.pagesmsccontent.radionet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.view.pagesmsccontent.radionet.model.LoginStatus;

import java.util.HashMap;

/** The radio.net account as the app keeps it in preferences. */
public class RadioNetPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("radionet", Context.MODE_PRIVATE);
    }

    public static String getLoginStatus(Context context) {
        return prefs(context).getString("login_status", LoginStatus.LOGGED_OUT);
    }

    public static HashMap<String, String> getUserInfo(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", prefs(context).getString("username", ""));
        return map;
    }
}
