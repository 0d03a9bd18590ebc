package com.galsaza.model;

/**
 * One Wi-Fi network as a speaker reports it in its scan list (or as the user enters a hidden one):
 * the network picked in the setup flow and handed to the speaker with its password.
 */
public class ApInfo {

    public String ssid;
    public String password;
    public String security;
    public int rssi;
}
