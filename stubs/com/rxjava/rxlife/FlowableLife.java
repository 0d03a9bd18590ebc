/*
 * Replacement for the RxLife library (not served by any registry): a Flowable whose
 * subscription ends when its lifecycle owner is destroyed.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class FlowableLife<T> {
    private final Flowable<T> upstream;
    private final LifecycleOwner owner;

    FlowableLife(Flowable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        Disposable d = upstream.subscribe(onNext);
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                d.dispose();
                return;
            }
            owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) d.dispose();
            });
        });
        return d;
    }
}
