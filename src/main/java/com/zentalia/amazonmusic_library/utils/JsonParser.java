package com.zentalia.amazonmusic_library.utils;

import com.google.gson.Gson;

/** JSON to objects and back for the Amazon Music pages. */
public class JsonParser {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
