package com.galsaza.model.playviewmore;

import java.util.Observable;

/** Tells the play views and the source menu that a "more" menu entry was chosen. */
public class MoreObjectNotifier extends Observable {
    private static final MoreObjectNotifier INSTANCE = new MoreObjectNotifier();

    public static MoreObjectNotifier getInstance() {
        return INSTANCE;
    }

    public void post(MessageMoreObject message) {
        setChanged();
        notifyObservers(message);
    }
}
