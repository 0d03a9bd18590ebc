package com.galsaza.presenter.autotrack;

/** The phone's network when a speaker went missing (before or after turning Wi-Fi off and on). */
public class ToggleWiFiResultAppItem {
    public String ssid = "";
    public String bssid = "";
    public String ip = "";
    public String gateway = "";
}
