package com.kit.source.callback;

/** The answer to whether a music service is signed in on the speaker. */
public interface LoginStateCallback {
    void onError(Exception error);

    /** No one is signed in; url is the service's sign-in address where it has one. */
    void onLoginRequired(String url);

    /** Signed in; method is how (the speaker's answer). */
    void onSuccess(String method);
}
