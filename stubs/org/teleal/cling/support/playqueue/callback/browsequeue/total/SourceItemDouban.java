/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/** a Douban radio source: the account on the speaker and the station */
public class SourceItemDouban extends SourceItemBase {
    public String Login_username = "";
    public String Login_password = "";
    public String Http_proxy = "";
    public String MarkSearch = "";
    public String Icon = "";
    public String StationID = "";
    public String Group_name = "";
    /** "1" for a radio the user made, "0" for one of the service's */
    public String customRadio = "0";

    public boolean isLoginOK() {
        return Login_username != null && !Login_username.isEmpty();
    }
}
