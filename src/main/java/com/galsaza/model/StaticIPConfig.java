package com.galsaza.model;

/** A speaker's static address settings per interface: enable flag (1 = static) and "address/bits". */
public class StaticIPConfig {
    private int ethStaticIpEnable;
    private String ethStaticIp;
    private int wlanStaticIpEnable;
    private String wlanStaticIp;

    public int getEthStaticIpEnable() { return ethStaticIpEnable; }
    public String getEthStaticIp() { return ethStaticIp; }
    public int getWlanStaticIpEnable() { return wlanStaticIpEnable; }
    public String getWlanStaticIp() { return wlanStaticIp; }
}
