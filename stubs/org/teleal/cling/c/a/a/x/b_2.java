/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.c.a.a.x;

import java.io.Serializable;

/** One preset (key mapping) slot of a speaker. */
public class b_2 implements Serializable {
    /** name (the queue it plays) */
    public String a = "";
    /** url */
    public String b = "";
    /** picture url */
    public String c = "";
    /** track metadata */
    public String d = "";
    /** source */
    public String e_3 = "";
    /** whether it is a radio */
    public boolean f;
}
