package com.zentalia.tuneIn.api.callback;

import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;

/** What the sign-in page's opener is told. */
public interface LoginCallback {
    void onLoginFinished();

    void onTokenReceived(RefreshTokenCallBack token);
}
