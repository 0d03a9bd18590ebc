/*
 * Converts between JSON and objects with one shared Gson, which is thread-safe. Reading JSON that
 * fails to parse gives null instead of throwing.
 */
package com.musicsdk.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** JSON to objects and back (Gson); a text that does not parse gives null. */
public class JsonConverter {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Use this overload for generic types such as List<Foo>, whose element type a plain Class
     * would lose.
     */
    public static <T> T fromJson(String json, TypeToken<T> type) {
        try {
            return GSON.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
