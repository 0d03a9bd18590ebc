package com.galsaza.model.deezer;

/** The Deezer account a speaker is signed in with; msg "Auto_Define" when it is. */
public class DeezerUserInfoItem {
    public String user_name = "";
    public String msg;
}
