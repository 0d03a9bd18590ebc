package com.musicsdk.tidal.listener;

/** The end of the service's sign-in page: the authorization code, a cancel, or an error. */
public interface LoginCallback {
    void onSuccess(String loginCode);

    void onCancel();

    void onError(Exception e);
}
