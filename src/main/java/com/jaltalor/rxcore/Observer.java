package com.jaltalor.rxcore;

/** Receives the outcome of an Observable. */
public interface Observer<T> {
    void onNext(T t);

    void onError(Throwable e);
}
