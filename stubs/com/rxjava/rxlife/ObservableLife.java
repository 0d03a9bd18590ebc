/*
 * Replacement for the RxLife library (not served by any registry): an Observable whose
 * subscription ends when its lifecycle owner is destroyed.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;
    private final Scope scope;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
        this.scope = null;
    }

    ObservableLife(Observable<T> upstream, Scope scope) {
        this.upstream = upstream;
        this.owner = null;
        this.scope = scope;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Disposable d = upstream.subscribe(onNext, onError);
        if (scope != null) {
            scope.onScopeStart(d);
            return d;
        }
        return bind(d, owner);
    }

    /** Disposes d when owner is destroyed. */
    static Disposable bind(Disposable d, LifecycleOwner owner) {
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
