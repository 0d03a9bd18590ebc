/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.types;

/** the standard UPnP AV services by their type */
public enum UpnpDeviceType {
    ContentDirectory("urn:schemas-upnp-org:service:ContentDirectory:1"),
    AVTransport("urn:schemas-upnp-org:service:AVTransport:1"),
    RenderingControl("urn:schemas-upnp-org:service:RenderingControl:1");

    private final String header;

    UpnpDeviceType(String header) {
        this.header = header;
    }

    public String getHeaderString() {
        return header;
    }
}
