package com.galsaza.view.pagesdevcenter.device_unity_test;

/** A speaker came back online (status 4) after a reboot: its UPnP uuid and address. */
public class EventRebootMessage {
    private final String upnp_uuid;
    private final String ip;
    private final int status;

    public EventRebootMessage(String upnp_uuid, String ip, int status) {
        this.upnp_uuid = upnp_uuid;
        this.ip = ip;
        this.status = status;
    }

    public String getUpnp_uuid() {
        return upnp_uuid;
    }

    public String getIP() {
        return ip;
    }

    public int getStatus() {
        return status;
    }
}
