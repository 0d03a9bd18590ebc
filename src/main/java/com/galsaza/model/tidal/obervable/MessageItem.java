package com.galsaza.model.tidal.obervable;

/** One message on TidalMessageBus: its type and its data. */
public class MessageItem {
    private final MessageType type;
    private final MessageData message;

    public MessageItem(MessageType type, MessageData message) {
        this.type = type;
        this.message = message;
    }

    /** A message that carries no data. */
    public MessageItem(MessageType type) {
        this(type, null);
    }

    public MessageType getType() {
        return type;
    }

    public MessageData getMessage() {
        return message;
    }
}
