package com.galsaza.utils.rxjava;

/** An app event on the bus: its type and what it is about. */
public class RxBusMessage {
    public final RxBusEventType type;
    public final Object payload;

    public RxBusMessage(RxBusEventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
