package com.galsaza.model.rightfrag_obervable;

import java.util.Observable;

/** Tells the device list (the right page) that a speaker's state changed. */
public class MessageObservable extends Observable {
    private static final MessageObservable INSTANCE = new MessageObservable();

    public static MessageObservable getInstance() {
        return INSTANCE;
    }

    public void notifyMessage(MessageDataItem item) {
        setChanged();
        notifyObservers(item);
    }
}
