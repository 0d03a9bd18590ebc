/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.types;

public class UDN {
    private final String identifier;

    public UDN(String identifier) {
        this.identifier = identifier.startsWith("uuid:") ? identifier.substring(5) : identifier;
    }

    public String getIdentifierString() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && ((UDN) o).identifier.equalsIgnoreCase(identifier);
    }

    @Override
    public int hashCode() {
        return identifier.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return "uuid:" + identifier;
    }
}
