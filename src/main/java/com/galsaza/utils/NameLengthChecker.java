package com.galsaza.utils;

import java.nio.charset.StandardCharsets;

/** Whether a name the user typed fits: a speaker name or a search keyword of at most 32 bytes (UTF-8). */
public class NameLengthChecker {

    static final int MAX_BYTES = 32;

    public static boolean isLengthValid(String name) {
        return name == null || name.getBytes(StandardCharsets.UTF_8).length <= MAX_BYTES;
    }

    public static boolean isInvalid(String name) {
        return !isLengthValid(name);
    }
}
