/*
 * Posts the auth code to the token path and hands the resulting RefreshTokenCallBack to the
 * LoginView.
 */
package com.zentalia.tuneIn.presenter;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.utils.TuneInHttp;
import com.zentalia.tuneIn.view.account.contract.LoginView;

/** Exchanges the sign-in page's auth code for the account's token. */
public class TuneInPlayer {
    private final LoginView view;

    public TuneInPlayer(Activity activity, LoginView view) {
        this.view = view;
    }

    /**
     * The code is URL-encoded. On success the view gets the token and then onLoginComplete, in
     * that order; if the view was constructed null, both callbacks leave it untouched.
     */
    public void login(String code) {
        TuneInHttp.fetch("POST", "token?code=" + Uri.encode(code), RefreshTokenCallBack.class, new TuneInHttp.BeanCallback<RefreshTokenCallBack>() {
            @Override
            public void onResult(RefreshTokenCallBack token) {
                if (view == null) return;
                view.onLoginSuccess(token);
                view.onLoginComplete();
            }

            @Override
            public void onError(Exception e) {
                // A refused code is only logged with the error message and ends the page load; the
                // view is not sent the error.
                Log.i("TuneInPlayer", "code refused: " + e.getMessage());
                if (view != null) view.onPageLoadFinished();
            }
        });
    }
}
