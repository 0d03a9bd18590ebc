package com.galsaza.model.qobuz.observable;

/** The Qobuz account's state as a login-status message carries it. */
public class LoginStatus {
    public boolean loggedIn;
}
