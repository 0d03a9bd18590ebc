package com.zentalia.amazonmusic_library.utils;

import java.util.Observable;

/** Tells the pages that watch Amazon Music content that it changed (the message says what). */
public class ContentObservable extends Observable {
    private static final ContentObservable INSTANCE = new ContentObservable();

    public static ContentObservable getInstance() {
        return INSTANCE;
    }

    public void notifyChanged(Object message) {
        setChanged();
        notifyObservers(message);
    }
}
