package com.pinyin.cache;

import java.util.concurrent.ConcurrentHashMap;

/** Names already spelled in pinyin, so a long list is converted once. */
public class PinyinCache {
    private static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    public static String get(String name) {
        return name == null ? null : cache.get(name);
    }

    public static void put(String name, String pinyin) {
        if (name != null && pinyin != null) cache.put(name, pinyin);
    }
}
