package com.galsaza.view.pagesmsccontent.baiduvoice.model;

/** A speaker's DuerOS sign-in client: id, secret, scope and the redirect the sign-in answers to. */
public class DuerosAuthConfig {
    public String clientId = "";
    public String clientSecret = "";
    public String scope = "";
    public String redirectUri = "";
}
