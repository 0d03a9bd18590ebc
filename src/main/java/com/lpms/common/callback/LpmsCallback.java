package com.lpms.common.callback;

/** The answer to a music source's account lookup: signed in, sign-in needed (at the URL), or failed. */
public interface LpmsCallback {
    void onSuccess(String json);

    void onLoginRequired(String loginUrl);

    void onFailed(Exception e);
}
