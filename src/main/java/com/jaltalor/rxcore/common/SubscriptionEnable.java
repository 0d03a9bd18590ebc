package com.jaltalor.rxcore.common;

import com.jaltalor.rxcore.Subscription;

/** Holds the subscriptions of a page so they end with it. */
public interface SubscriptionEnable {
    void addSubscription(Subscription subscription);
}
