/*
 * Holds one shared list of registered pages and routes each notification by its type. Account
 * sign-outs and account changes go only to LPDeviceAccountStatusObservable; every other type goes
 * only to LPDeviceMediaInfoObservable. A page that implements both still hears each notification
 * once, and a page that implements neither is kept in the list but never called.
 */
package com.zentalia.lpmdpkit.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each speaker notification to the registered pages that hear its kind. */
public class LPDeviceObserverManager {
    private static final LPDeviceObserverManager INSTANCE = new LPDeviceObserverManager();
    /**
     * Copy-on-write lets a page unregister from inside its callback while notify goes through a
     * snapshot.
     */
    private final CopyOnWriteArrayList<Object> observers = new CopyOnWriteArrayList<>();

    public static LPDeviceObserverManager getInstance() {
        return INSTANCE;
    }

    public void register(Object observer) {
        // Null and already registered pages are skipped, so no page is called twice for one
        // notification.
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void unregister(Object observer) {
        observers.remove(observer);
    }

    public void notify(LPNotification data) {
        for (Object o : observers) {
            if (data.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT
                    || data.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
                if (o instanceof LPDeviceAccountStatusObservable) ((LPDeviceAccountStatusObservable) o).updateAccountStatus(data);
            } else if (o instanceof LPDeviceMediaInfoObservable) {
                ((LPDeviceMediaInfoObservable) o).updateMediaInfo(data);
            }
        }
    }
}
