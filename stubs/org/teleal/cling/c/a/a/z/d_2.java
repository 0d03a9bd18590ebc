/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.c.a.a.z;

import com.galsaza.model.AlbumInfo;

/** a track's metadata (DIDL-Lite) as a speaker's queues and presets carry it */
public class d_2 {
    /** the metadata of the track; escaped as XML text when it goes inside another XML document */
    public static String a(AlbumInfo t, boolean escaped) {
        String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                + " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
                + "<item id=\"" + e.b(String.valueOf(t.song_id)) + "\"><dc:title>" + e.b(t.title) + "</dc:title>"
                + "<upnp:artist>" + e.b(t.artist) + "</upnp:artist><upnp:album>" + e.b(t.album) + "</upnp:album>"
                + "<upnp:albumArtURI>" + e.b(t.albumArtURI) + "</upnp:albumArtURI>"
                + "<res duration=\"" + time(t.duration / 1000) + "\">" + e.b(t.playUri) + "</res></item></DIDL-Lite>";
        return escaped ? e.b(didl) : didl;
    }

    /** AlbumInfo.duration is in milliseconds; DIDL wants h:mm:ss */
    private static String time(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
