/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

/** a playable entry of a media server's content directory: its resource URL, artist, album */
public class Item extends DIDLObject {
    public String resource = "";
    public String artist = "";
    public String album = "";
    public String albumArtUri = "";

    public String getResource() {
        return resource;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }
}
