package com.jaltalor.platform.sdk.exception;

/** An error of the SDK with the server's message. */
public class JaltalorException extends Exception {
    public JaltalorException(String message) {
        super(message);
    }
}
