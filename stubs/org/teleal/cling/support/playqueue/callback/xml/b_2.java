/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.xml;

/** tests on a preset's source */
public class b_2 {
    /** whether presets of this source are radios, whose slot keeps no title of its own */
    public static boolean h(String source) {
        return org.teleal.cling.c.a.a.z.b_2.k(source) || org.teleal.cling.c.a.a.z.b_2.o(source)
                || org.teleal.cling.c.a.a.z.b_2.c(source) || "Qingtingfm".equals(source);
    }
}
