package com.zentalia.lpmdpkit.observer;

/** Hears changes of what the speaker plays. */
public interface LPDeviceMediaInfoObservable {
    void updateMediaInfo(LPNotification data);
}
