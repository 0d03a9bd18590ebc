/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {
    ControlPoint c();

    Registry getRegistry();

    void shutdown();
}
