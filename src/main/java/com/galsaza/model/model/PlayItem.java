package com.galsaza.model.model;

/** Where QingTing's content starts for this client: the root category and the access token. */
public class PlayItem {
    public int id;
    public String access_token;
}
