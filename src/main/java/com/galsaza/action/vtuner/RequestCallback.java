package com.galsaza.action.vtuner;

/** The answer to a vTuner request that returns no list (the session sign-on). */
public interface RequestCallback {
    void onSuccess();

    void onFailure(Throwable error);
}
