/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/** a Pandora source: the account on the speaker */
public class SourceItemPandora extends SourceItemBase {
    public String Login_username = "";
    public String Login_password = "";
    public String Http_proxy = "";
    public String MarkSearch = "";

    public boolean isLoginOK() {
        return Login_username != null && !Login_username.isEmpty();
    }
}
