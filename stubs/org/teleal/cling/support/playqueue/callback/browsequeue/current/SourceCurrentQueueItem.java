/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/** The queue a speaker plays: its name, the track it is at (1-based) and its tracks. */
public class SourceCurrentQueueItem {
    public String Name = "";
    public String LastPlayIndex = "1";
    public List<AlbumInfo> tracksList = new ArrayList<>();
}
