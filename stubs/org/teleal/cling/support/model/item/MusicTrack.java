/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.model.item;

/** a music track of a media server */
public class MusicTrack extends Item {
    public Integer originalTrackNumber;

    /** the track's number on its album; null when the server gives none */
    public Integer D() {
        return originalTrackNumber;
    }
}
