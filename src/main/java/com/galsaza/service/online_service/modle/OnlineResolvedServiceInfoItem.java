package com.galsaza.service.online_service.modle;

/** A speaker's service resolved on the network: where it is, its uuid, how it was found. */
public class OnlineResolvedServiceInfoItem {

    public String host = "";
    public String uuid = "";
    public String security = "";
    public String bootid = "";
    /** what found it: an mDNS service type, "IP-Cache"... */
    public String source = "";
    public String ServiceName = "";
}
