package com.zentalia.tuneIn.util;

import java.util.Observable;

/** Hands TuneIn's events (account changed or signed out, play status, purchase) to the pages. */
public class EventNotifier extends Observable {
    private static final EventNotifier INSTANCE = new EventNotifier();

    public static EventNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyEvent(String event) {
        setChanged();
        notifyObservers(event);
    }
}
