package com.galsaza.model;

import java.io.Serializable;

/** A Wi-Fi network a speaker sees: its name, address, signal, channel and security. */
public class ApInfo implements Serializable {

    public String ssid = "";
    public String bssid = "";
    public int rssi;
    public int channel;
    /** "OPEN", "WPA2PSK"... */
    public String auth = "";
    /** "NONE", "AES"... */
    public String encry = "";
}
