package com.galsaza.utils.pinyin;

import com.pinyin.cache.PinyinCache;

/** Orders names as an A-Z list does: by their pinyin spelling, ignoring case; names not starting with a letter last. */
public class PinyinComparator {

    public static int compare(String a, String b) {
        String ka = key(a);
        String kb = key(b);
        boolean la = !ka.isEmpty() && Character.isLetter(ka.charAt(0));
        boolean lb = !kb.isEmpty() && Character.isLetter(kb.charAt(0));
        if (la != lb) return la ? -1 : 1;
        return ka.compareToIgnoreCase(kb);
    }

    private static String key(String name) {
        if (name == null) return "";
        String key = PinyinCache.get(name);
        if (key == null) {
            key = PinyinConverter.toPinyin(name, "");
            PinyinCache.put(name, key);
        }
        return key;
    }
}
