package com.musicsdk.callback;

import androidx.fragment.app.Fragment;

/** Told when a sign-in page that was opened for a result ends. */
public interface LoginResultCallback {
    void onLoginSuccess(Fragment host);

    void onError(Exception e);
}
