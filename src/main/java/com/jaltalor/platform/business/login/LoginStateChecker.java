/*
 * Subscribes to AccountManager's account info with results delivered on the main thread, and turns
 * each result into one of the listener's two calls.
 */
package com.jaltalor.platform.business.login;

import com.jaltalor.platform.user.AccountInfo;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.rxcore.common.CommonObserver;

/** Asks whether someone is signed in (a user of the login page or a third-party user). */
public class LoginStateChecker {
    public static void checkLoginState(final LoginStateListener listener) {
        AccountManager.getInstance().getAccountInfo().subscribeOnMainUI(new CommonObserver<AccountInfo>() {
            @Override
            public void onNext(AccountInfo info) {
                // Only the uid is passed on.
                listener.onLoginSuccess(info.uid);
            }

            @Override
            public void onError(String message) {
                // The error message is dropped; the listener only learns that the check failed.
                listener.onLoginFailure();
            }
        });
    }

    public interface LoginStateListener {
        void onLoginSuccess(String uid);

        void onLoginFailure();
    }
}
