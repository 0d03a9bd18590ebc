package com.galsaza.model.deezer;

/**
 * The Deezer account a speaker is signed in with; msg "Auto_Define" when it is. list_url is the
 * account's entry tree (its main menu) at the Deezer web API; user_password is kept only by the
 * sign-in page to fill in its form again.
 */
public class DeezerUserInfoItem {
    public String user_name = "";
    public String user_password = "";
    public String list_url;
    public String msg;
}
