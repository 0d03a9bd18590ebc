package com.galsaza.model;

/** A speaker handed to the naming step after setup, with how it was found ("upnp": the search). */
public class DeviceWFUPItem {

    public final String source;
    public final DeviceItem device;

    public DeviceWFUPItem(String source, DeviceItem device) {
        this.source = source;
        this.device = device;
    }
}
