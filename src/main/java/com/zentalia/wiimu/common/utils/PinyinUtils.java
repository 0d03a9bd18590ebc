package com.zentalia.wiimu.common.utils;

import android.icu.text.Transliterator;

/** Chinese characters of a text in their Latin (pinyin) spelling, for sorting by name. */
public final class PinyinUtils {
    private static Transliterator toLatin;

    private PinyinUtils() {
    }

    public static synchronized String toPinyin(String text) {
        if (toLatin == null) toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        return toLatin.transliterate(text);
    }
}
