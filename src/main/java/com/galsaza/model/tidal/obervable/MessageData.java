package com.galsaza.model.tidal.obervable;

/** A status a MessageItem carries: whether it succeeded and its text. */
public class MessageData {
    public boolean success;
    public String content;
    public boolean loggedIn;
}
