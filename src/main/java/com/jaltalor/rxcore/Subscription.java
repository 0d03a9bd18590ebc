package com.jaltalor.rxcore;

/** A running subscription; once ended its observer hears nothing more. */
public class Subscription {
    private volatile boolean unsubscribed;

    public void unsubscribe() {
        unsubscribed = true;
    }

    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
