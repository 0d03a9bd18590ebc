package com.galsaza.action.deezer;

import com.galsaza.model.deezer.DeezerUserInfoItem;

/** The Deezer account the app signed in with (null while none). */
public class DeezerAccountManager {
    private static final DeezerAccountManager INSTANCE = new DeezerAccountManager();
    private DeezerUserInfoItem userInfo;

    public static DeezerAccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized DeezerUserInfoItem getUserInfo() {
        return userInfo;
    }

    public synchronized void saveUser(DeezerUserInfoItem userInfo) {
        this.userInfo = userInfo;
    }
}
