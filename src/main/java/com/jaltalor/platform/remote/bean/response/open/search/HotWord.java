package com.jaltalor.platform.remote.bean.response.open.search;

/** A search hot word. */
public class HotWord {
    public String searchword;
}
