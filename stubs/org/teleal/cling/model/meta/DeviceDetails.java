/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.meta;

/** what a device says of itself */
public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /** the friendly name */
    public String d() {
        return friendlyName;
    }
}
