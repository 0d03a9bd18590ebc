package com.galsaza.action.tunein;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneCustomRadioItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The custom stream URLs the user bookmarked (name and link), kept in the app's preferences. */
public class CustomRadioStore {

    private static final CustomRadioStore INSTANCE = new CustomRadioStore();
    private static final String KEY = "tunein_custom_radio";

    public static CustomRadioStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences("custom_radio", Context.MODE_PRIVATE);
    }

    /** The bookmarks in the order saved; null when none were saved yet. */
    public List<TuneCustomRadioItem> loadItems() {
        String json = prefs().getString(KEY, null);
        if (json == null) return null;
        return new Gson().fromJson(json, new TypeToken<List<TuneCustomRadioItem>>() {}.getType());
    }

    public void saveItems(List<TuneCustomRadioItem> items) {
        prefs().edit().putString(KEY, new Gson().toJson(items)).apply();
    }
}
