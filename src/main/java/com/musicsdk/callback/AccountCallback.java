package com.musicsdk.callback;

/** The answer to a sign-in: the account's JSON and its access token. */
public interface AccountCallback {
    void onSuccess(String data, String token);

    void onError(Exception e);
}
