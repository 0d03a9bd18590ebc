package com.galsaza.model;

import java.io.Serializable;

/** A speaker found on the network. */
public class DeviceItem implements Serializable {

    public String uuid = "";
    public String Name = "";
    public String IP = "";
    public String ssidName = "";
    public String project = "";
    /** "master", "slave" or "group volume": the speaker's part in a group. */
    public String pendSlave = "master";
    /** "mask" or "unmask". */
    public String pendMask = "";
    /** uuid and name of the group master this speaker plays under. */
    public String Router = "";
    public String RouterAlias = "";

    public DeviceProperty devStatus = new DeviceProperty();
    public transient DeviceInfoExt devInfoExt = new DeviceInfoExt();
}
