package com.galsaza.utils.url;

import com.zalsabex.SkinResources;

/** The web pages the app opens, by key: the string resource of that name, else the key itself. */
public class UrlProvider {

    private static final UrlProvider instance = new UrlProvider();

    public static UrlProvider getInstance() {
        return instance;
    }

    public String getUrl(String key) {
        return SkinResources.getString(key);
    }
}
