package com.jaltalor.platform.sdk.user;

import android.text.TextUtils;

import com.jaltalor.platform.sdk.ThirdUserInfo;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.rxcore.Observable;

/** Binds a host user id as the account the SDK acts for; an empty id is refused. */
public class ThirdUidBinder {
    public XmlyRequest bind(final String thirdUid, BindThirdUser.BindThirdUserCallback callback) {
        return XmlyRequest.start(new Observable<>(() -> {
            if (TextUtils.isEmpty(thirdUid)) throw new IllegalArgumentException("empty third uid");
            AccountManager.getInstance().setThirdUser(new ThirdUserInfo(thirdUid));
            return thirdUid;
        }), callback);
    }
}
