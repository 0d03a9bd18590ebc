/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

/** a folder of a media server's content directory */
public class Container extends DIDLObject {
}
