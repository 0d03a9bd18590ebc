/*
 * Converts between JSON text and objects through one shared Gson instance. The Class and Type
 * overloads catch JsonSyntaxException and return null, so callers must read null as "not valid
 * JSON". The TypeToken overload passes on the token's Type, which is how generic types such as
 * lists are read.
 */
package com.galsaza.view.iotaccountcontrol.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/** JSON to objects and back, with Gson; a reply that is not valid JSON reads as null. */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * A TypeToken keeps generic type arguments that a plain Class would lose. Its Type goes to the
     * overload above, so a parse failure here also returns null.
     */
    public static <T> T fromJson(String json, com.google.gson.reflect.TypeToken<T> token) {
        return fromJson(json, token.getType());
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
