package com.jaltalor.platform.account;

import com.jaltalor.platform.sdk.ThirdUserInfo;

/** The account held for a host app that signs its own users in (third-party uid). */
public interface AccountService {
    void setThirdUser(ThirdUserInfo user);

    ThirdUserInfo getThirdUser();
}
