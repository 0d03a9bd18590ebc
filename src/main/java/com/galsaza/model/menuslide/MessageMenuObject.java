package com.galsaza.model.menuslide;

/** A message to the menu pages' observers: what happened and its payload. */
public class MessageMenuObject {

    private final MessageMenuType type;
    private final Object message;

    public MessageMenuObject(MessageMenuType type, Object message) {
        this.type = type;
        this.message = message;
    }

    public MessageMenuType getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }
}
