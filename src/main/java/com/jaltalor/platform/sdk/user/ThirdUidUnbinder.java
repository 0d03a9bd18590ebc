/*
 * Clears the third-party user in AccountManager only when thirdUid equals the bound user's uid. If
 * no user is bound or the ids differ, the Observable throws and the callback receives the error.
 * On success, the unbound id is the result.
 */
package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.sdk.ThirdUserInfo;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.rxcore.Observable;

/** Unbinds the host user id; another id than the bound one is refused. */
public class ThirdUidUnbinder {
    public XmlyRequest unbind(final String thirdUid, BindThirdUser.BindThirdUserCallback callback) {
        return XmlyRequest.start(new Observable<>(() -> {
            ThirdUserInfo bound = AccountManager.getInstance().getThirdUser();
            if (bound == null || !bound.getUid().equals(thirdUid)) throw new IllegalArgumentException("not bound: " + thirdUid);
            AccountManager.getInstance().setThirdUser(null);
            return thirdUid;
        }), callback);
    }
}
