/*
 * Holds the fields of one scanned Wi-Fi access point as a serializable bean, with a getter and a
 * setter for each field. The only logic is in getSsid, which returns an empty string when ssid is
 * null or empty. The displayed SSID is stored apart from ssid and is returned unchanged.
 */
package com.lp.ble.manager;

import android.text.TextUtils;

import java.io.Serializable;

public class ApItem implements Serializable {
    private String encry;
    private String auth;
    private String ssid;
    /**
     * Read and written through getDisplaySSID and setDisplaySSID; those names differ from the
     * field name. Unlike getSsid, the getter may return null.
     */
    private String displayed_ssid;
    private String bssid;
    private int channel;
    /**
     * signal and rssi are stored separately; nothing here derives one from the other.
     */
    private int signal;
    private int rssi;
    private int extch;
    private int wpa_auth;
    private int wpa_cipher;

    public String getAuth() {
        return auth;
    }

    public String getBssid() {
        return bssid;
    }

    public int getChannel() {
        return channel;
    }

    public String getDisplaySSID() {
        return displayed_ssid;
    }

    public String getEncry() {
        return encry;
    }

    public int getExtch() {
        return extch;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSignal() {
        return signal;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so this getter never returns null.
     */
    public String getSsid() {
        if (TextUtils.isEmpty(ssid))
            return "";
        return ssid;
    }

    public int getWpa_auth() {
        return wpa_auth;
    }

    public int getWpa_cipher() {
        return wpa_cipher;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDisplaySSID(String displayed_ssid) {
        this.displayed_ssid = displayed_ssid;
    }

    public void setEncry(String encry) {
        this.encry = encry;
    }

    public void setExtch(int extch) {
        this.extch = extch;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setWpa_auth(int wpa_auth) {
        this.wpa_auth = wpa_auth;
    }

    public void setWpa_cipher(int wpa_cipher) {
        this.wpa_cipher = wpa_cipher;
    }

}
