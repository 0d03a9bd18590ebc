/*
 * Stand-in for the Tencent TVS (voice service) sign-in SDK, which no registry serves: signing in
 * opens nothing and answers through the callback's defaults, so the menu's "tencent tvs" entry runs.
 */
package com.thirdparty.china;

import android.app.Activity;

public class TencentTvsManager {

    public interface LoginCallback {
        default void onSuccess() {
        }

        default void onFailure(Exception e) {
        }
    }

    private static final TencentTvsManager instance = new TencentTvsManager();

    public static TencentTvsManager getInstance() {
        return instance;
    }

    /** No TVS account can be signed in here: the callback hears that it failed. */
    public void login(Activity activity, LoginCallback callback) {
        callback.onFailure(new UnsupportedOperationException("Tencent TVS sign-in is not available"));
    }
}
