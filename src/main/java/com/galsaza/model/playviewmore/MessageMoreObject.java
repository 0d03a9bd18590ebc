package com.galsaza.model.playviewmore;

/** An entry of the play view's "more" menu was chosen: its name. */
public class MessageMoreObject {
    private final String operation;

    public MessageMoreObject(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
