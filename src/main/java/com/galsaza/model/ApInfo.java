package com.galsaza.model;

import java.io.Serializable;

/**
 * One Wi-Fi network as a speaker reports it in its scan list (or as the user enters a hidden one):
 * its name, address, signal, channel and security; the network picked in the setup flow is handed
 * to the speaker with its password.
 */
public class ApInfo implements Serializable {

    public String ssid = "";
    public String bssid = "";
    public String password;
    public int rssi;
    public int channel;
    /** "OPEN", "WPA2PSK"... */
    public String auth = "";
    /** "NONE", "AES"... */
    public String encry = "";
}
