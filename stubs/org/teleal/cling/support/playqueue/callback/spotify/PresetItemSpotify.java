/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.spotify;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** a Spotify preset of a speaker, offered as an alarm sound */
public class PresetItemSpotify extends SourceItemBase {
    public String PresetName = "";
    /** the alarm tone it is set as */
    public int toneid;
    public boolean isChecked;
}
