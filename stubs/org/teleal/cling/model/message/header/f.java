/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.message.header;

/** search target "ssdp:all": every device answers */
public class f extends UpnpHeader {
    @Override
    public boolean matches(String deviceType, String udn) {
        return true;
    }
}
