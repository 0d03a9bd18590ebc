package com.galsaza.view.pagesmsccontent.favorites;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's favourite lists on the phone, each under its name ("@Favorite5_@_2_@_0Default" is the
 * favourite songs), kept in the app's preferences as JSON and read once into memory.
 */
public class InformationCenter {

    private static final String PREFS = "favorite_lists";
    private static final Map<String, List<AlbumInfo>> lists = new HashMap<>();

    /** The list of that name, oldest first; an empty list when there is none. */
    public static synchronized List<AlbumInfo> getFavoriteList(String name) {
        List<AlbumInfo> list = lists.get(name);
        if (list == null) {
            String json = prefs().getString(name, null);
            list = json == null ? new ArrayList<AlbumInfo>()
                    : new Gson().<List<AlbumInfo>>fromJson(json, new TypeToken<List<AlbumInfo>>() {}.getType());
            lists.put(name, list);
        }
        return list;
    }

    /** Keeps the list under its name, in memory and in the preferences. */
    public static synchronized void setFavoriteList(String name, List<AlbumInfo> list) {
        lists.put(name, list);
        prefs().edit().putString(name, new Gson().toJson(list)).apply();
    }

    private static SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
