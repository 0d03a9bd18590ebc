package com.galsaza.model.qobuz.observable;

import java.util.Observable;

/** Hands Qobuz's messages (QobuzMessage) to the open Qobuz pages, which watch it. */
public class MessageBus extends Observable {
    private static final MessageBus INSTANCE = new MessageBus();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void post(QobuzMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
