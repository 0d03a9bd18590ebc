/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.io.Serializable;

/** A music source as a play queue names it: its name, where its tracks come from, its account. */
public class SourceItemBase implements Serializable {
    public String Name = "";
    public String Source = "";
    public String SearchUrl = "";
    public String SrcParent = "";
    public String PicUrl = "";
    public String Quality = "";
    /** the format the speaker asks the service for (a service's own quality id) */
    public String requestQuality = "";
    public String LastPlayIndex = "1";
    public String sourceVersion = "";
    public String userID = "";
    public String loginUserName = "";
    public int isLogin;
    public int CurrentPage;
    public int TotalPages;
    public boolean isRadio;
    public boolean bCustomList;
    public boolean hasMedia = true;
    /** the model of the device the tracks come from (a media server's) */
    public String modelName = "";

    /** Puts the item's fields back to a new item's values. */
    public void clear(SourceItemBase item) {
        item.Name = item.Source = item.SearchUrl = item.SrcParent = item.PicUrl = item.Quality = item.requestQuality = "";
        item.sourceVersion = item.userID = item.loginUserName = "";
        item.LastPlayIndex = "1";
        item.isLogin = item.CurrentPage = item.TotalPages = 0;
        item.isRadio = item.bCustomList = false;
        item.hasMedia = true;
    }
}
