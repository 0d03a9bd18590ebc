package com.galsaza.model;

/** A speaker handed from the set-up pages to the next page, with how it was found ("upnp"). */
public class DeviceWFUPItem {
    public String type;
    public DeviceItem item;

    public DeviceWFUPItem(String type, DeviceItem item) {
        this.type = type;
        this.item = item;
    }
}
