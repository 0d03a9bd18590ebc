package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import com.galsaza.utils.pinyin.PinyinConverter;

/** Readies the A-Z sort keys: loads the pinyin tables once, before a page sorts its first list. */
public class SortKeyHelper {
    public SortKeyHelper() {
        PinyinConverter.toPinyin("\u4e2d");
    }
}
