package com.zentalia.tuneIn.view.account.contract;

import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;

/** What the sign-in helper tells the sign-in page. */
public interface LoginView {
    void onLoginSuccess(RefreshTokenCallBack token);

    void onLoginComplete();

    void showLoading();

    void onPageLoadFinished();
}
