/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.message.header;

/** a search target */
public abstract class UpnpHeader {
    /** whether a device of this type and uuid answers a search with this target */
    public abstract boolean matches(String deviceType, String udn);
}
