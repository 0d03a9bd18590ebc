/*
 * Subscribes an Observable through subscribeOnMainUI and forwards onNext to onSuccess and errors
 * to onError. The returned XmlyRequest keeps the subscription so that cancel can unsubscribe it.
 */
package com.jaltalor.platform.sdk;

import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;

/** A request of the SDK's entry points; cancel drops its answer. */
public class XmlyRequest {
    private final Subscription subscription;

    private XmlyRequest(Subscription subscription) {
        this.subscription = subscription;
    }

    public interface Result<T> {
        void onSuccess(T value);

        void onError(String message);
    }

    public static <T> XmlyRequest start(Observable<T> observable, final Result<? super T> result) {
        // Subscription happens inside start itself, so the work begins as soon as a request is
        // created.
        return new XmlyRequest(observable.subscribeOnMainUI(new CommonObserver<T>() {
            @Override
            public void onNext(T t) {
                result.onSuccess(t);
            }

            @Override
            public void onError(String message) {
                result.onError(message);
            }
        }));
    }

    public void cancel() {
        // Unsubscribing stops answers that have not yet been delivered from reaching the result.
        subscription.unsubscribe();
    }
}
