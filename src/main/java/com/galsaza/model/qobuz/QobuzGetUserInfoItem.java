package com.galsaza.model.qobuz;

/**
 * The Qobuz account as the speaker or the sign-in reports it: msg ("not login" when signed out),
 * the account's id, login and token, and the name, password and speaker it was signed in with.
 */
public class QobuzGetUserInfoItem {
    public String msg = "";
    public String id = "";
    public String login = "";
    public String auth_token = "";
    public String username = "";
    public String password = "";
    public String guid = "";
    public QobuzCredentialItem credentialItem = new QobuzCredentialItem();
}
