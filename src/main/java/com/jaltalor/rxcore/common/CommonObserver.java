package com.jaltalor.rxcore.common;

import com.jaltalor.rxcore.Observer;

/** An observer that gets errors as their message. */
public abstract class CommonObserver<T> implements Observer<T> {
    @Override
    public void onError(Throwable e) {
        onError(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public abstract void onError(String message);
}
