package com.jaltalor.rxcore;

import android.os.Handler;
import android.os.Looper;

import com.jaltalor.rxcore.functions.Func1;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A value worked out later: the work runs on a background thread when subscribed, and the result
 * or the error is handed to the observer on the main thread unless the subscription was ended.
 */
public class Observable<T> {
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private final Callable<T> source;

    public Observable(Callable<T> source) {
        this.source = source;
    }

    /** Runs the work on the calling thread. */
    public T blockingGet() throws Exception {
        return source.call();
    }

    public <R> Observable<R> flatMap(final Func1<? super T, Observable<R>> func) {
        return new Observable<>(() -> func.call(source.call()).blockingGet());
    }

    public Subscription subscribeOnMainUI(final Observer<? super T> observer) {
        final Subscription subscription = new Subscription();
        final Handler main = new Handler(Looper.getMainLooper());
        IO.execute(() -> {
            try {
                final T value = source.call();
                main.post(() -> {
                    if (!subscription.isUnsubscribed()) observer.onNext(value);
                });
            } catch (final Throwable e) {
                main.post(() -> {
                    if (!subscription.isUnsubscribed()) observer.onError(e);
                });
            }
        });
        return subscription;
    }
}
