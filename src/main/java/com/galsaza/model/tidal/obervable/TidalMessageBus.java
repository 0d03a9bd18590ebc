package com.galsaza.model.tidal.obervable;

import java.util.Observable;

/** Hands Tidal's messages (MessageItem) to the pages that watch them. */
public class TidalMessageBus extends Observable {
    private static final TidalMessageBus INSTANCE = new TidalMessageBus();

    public static TidalMessageBus getInstance() {
        return INSTANCE;
    }

    public void post(MessageItem item) {
        setChanged();
        notifyObservers(item);
    }
}
