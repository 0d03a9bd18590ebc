package com.galsaza.utils.callback;

/** The outcome of one request: override what is wanted; the defaults do nothing. */
public abstract class ResultCallback {

    public void onSuccess(Object result) {
    }

    public void onFailure(Exception e) {
    }
}
