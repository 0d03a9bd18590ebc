/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.xml;

/** source names as play queues write them */
public class a {
    /** the phone's own music */
    public static final String b = org.teleal.cling.c.a.a.z.a.b;
}
