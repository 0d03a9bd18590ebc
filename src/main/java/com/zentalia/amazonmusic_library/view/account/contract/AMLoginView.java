package com.zentalia.amazonmusic_library.view.account.contract;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

/** The Amazon Music sign-in page, as its presenter and web client see it. */
public interface AMLoginView {
    void onLoginSuccess(AMTokenBean bean);

    void reloadLoginPage();

    String getClientId();

    String getClientSecret();

    String getRedirectUrl();
}
