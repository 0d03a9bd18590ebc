/*
 * Pairs an event-type tag with an untyped payload object, and toString prints both.
 */
package com.galsaza.utils.rxjava;

public class RxBusEvent {
    private Type eventType;
    /**
     * Declared as Object, so receivers must cast the payload themselves.
     */
    private Object eventObject;

    @Override
    public String toString() {
        return "RxBusEvent{" +
                "eventType=" + eventType +
                ", eventObject=" + eventObject +
                '}';
    }

    public enum Type {
        EVENT_VIDEO_PLAY_STATE,
    };
}
