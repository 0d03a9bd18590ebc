package com.galsaza.model.qobuz.observable;

/** A message the Qobuz pages observe: its type and, for Type_Login_Status, the account's state. */
public class QobuzMessage {
    private final MessageType type;
    private LoginStatus status;

    public QobuzMessage(MessageType type) {
        this.type = type;
    }

    public MessageType getType() {
        return type;
    }

    public LoginStatus getStatus() {
        return status;
    }

    public void setStatus(LoginStatus status) {
        this.status = status;
    }
}
