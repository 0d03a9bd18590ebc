package com.galsaza.action.log.firmware;

/** Where a speaker is reached: its address and its security mode. */
public class DeviceInfoParam {

    public String IP = "";
    public String security = "";
}
