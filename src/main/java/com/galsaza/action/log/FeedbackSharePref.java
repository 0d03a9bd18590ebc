package com.galsaza.action.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Feedback whose upload failed, kept on the phone to be sent again later. */
public class FeedbackSharePref {

    private static final FeedbackSharePref ME = new FeedbackSharePref();
    private final Gson gson = new Gson();

    public static FeedbackSharePref getMe() {
        return ME;
    }

    private SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences("feedback_pending", Context.MODE_PRIVATE);
    }

    public synchronized void save(LogInfoItem item) {
        List<LogInfoItem> items = new ArrayList<>(Arrays.asList(gson.fromJson(prefs().getString("items", "[]"), LogInfoItem[].class)));
        items.add(item);
        prefs().edit().putString("items", gson.toJson(items)).apply();
    }
}
