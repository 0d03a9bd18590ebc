package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import com.galsaza.utils.pinyin.PinyinConverter;

/** Spells a name in Latin letters (Chinese characters as their pinyin), for its place in an A-Z list. */
public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    public String toPinyin(String name) {
        return PinyinConverter.toPinyin(name);
    }
}
