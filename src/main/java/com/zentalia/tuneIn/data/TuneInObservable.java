package com.zentalia.tuneIn.data;

import java.util.Observable;

/** Hands TuneIn's messages (account, play errors) to the pages that watch them. */
public class TuneInObservable extends Observable {
    private static final TuneInObservable INSTANCE = new TuneInObservable();

    public static TuneInObservable getInstance() {
        return INSTANCE;
    }

    public void notifyChanged(Object message) {
        setChanged();
        notifyObservers(message);
    }
}
