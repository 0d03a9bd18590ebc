package com.zentalia.wiimu.common.utils;

/** Numbers read from texts. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The text's whole number; 0 when it holds none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
