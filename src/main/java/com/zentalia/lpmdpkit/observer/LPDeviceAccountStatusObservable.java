package com.zentalia.lpmdpkit.observer;

/** Hears sign-outs and account changes of the speaker's music sources. */
public interface LPDeviceAccountStatusObservable {
    void updateAccountStatus(LPNotification data);
}
