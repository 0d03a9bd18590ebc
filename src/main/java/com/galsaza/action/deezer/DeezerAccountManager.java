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

    /** The name and password the sign-in page fills in next time (empty after a refused sign-in). */
    public synchronized void saveCredentials(String userName, String password) {
        if (userInfo == null) userInfo = new DeezerUserInfoItem();
        userInfo.user_name = userName;
        userInfo.user_password = password;
    }
}
