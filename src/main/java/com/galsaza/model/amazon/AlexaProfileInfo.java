package com.galsaza.model.amazon;

import java.io.Serializable;

/**
 * A speaker's Alexa profile: its product id (name), the sign-in client id and secret, the redirect
 * url the sign-in answers to, and the device serial number (dsn).
 */
public class AlexaProfileInfo implements Serializable {
    public String name = "";
    public String client_id = "";
    public String client_secert = "";
    public String url = "";
    public String dsn = "";
}
