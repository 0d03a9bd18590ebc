package com.jaltalor.platform.user.account;

import com.jaltalor.platform.account.AccountService;
import com.jaltalor.platform.sdk.ThirdUserInfo;
import com.jaltalor.platform.user.AccountInfo;
import com.jaltalor.platform.user.SessionInfo;
import com.jaltalor.rxcore.Observable;

import java.util.function.Supplier;

/**
 * The account the paid calls act for: the user signed in on the login page, else the host app's
 * third-party user. Without either, account info fails with "not logged in".
 */
public class AccountManager implements AccountService {
    private static final AccountManager INSTANCE = new AccountManager();
    public static final Supplier<AccountManager> ACCOUNT_PROVIDER = () -> INSTANCE;
    private volatile ThirdUserInfo thirdUser;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public Observable<AccountInfo> getAccountInfo() {
        return new Observable<>(() -> {
            AccountInfo user = SessionInfo.getInstance().getUser();
            if (user != null) return user;
            ThirdUserInfo third = thirdUser;
            if (third != null) return new AccountInfo(third.getUid(), null, third.getUid());
            throw new IllegalStateException("not logged in");
        });
    }

    /** The signed-in user's token, or "" for an anonymous listener. */
    public Observable<String> getAccessToken(boolean refresh) {
        return new Observable<>(() -> {
            String token = SessionInfo.getToken();
            return token == null ? "" : token;
        });
    }

    @Override
    public void setThirdUser(ThirdUserInfo user) {
        thirdUser = user;
    }

    @Override
    public ThirdUserInfo getThirdUser() {
        return thirdUser;
    }
}
