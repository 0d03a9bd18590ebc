/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.types;

/** a service type, e.g. "urn:schemas-upnp-org:service:ContentDirectory:1" */
public class u {
    private final String type;

    public u(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
