package com.galsaza.utils;

import com.zalsabex.SkinResources;

/**
 * Setup pages' text by key: the app's string of that name (SkinResources), else the key.
 */
public class ResourceStrings {
    public static String getString(String key) {
        return SkinResources.getString(key);
    }
}
