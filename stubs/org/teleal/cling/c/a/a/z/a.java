/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.c.a.a.z;

/** source names a speaker reports for what it plays */
public class a {
    /** the phone's own music */
    public static final String b = "PhoneMusic";
    /** the speaker maker's radio */
    public static final String c = "LPRadio";
    /** the speaker maker's radio, saved stations */
    public static final String d = "ZentaliaRadio";
}
