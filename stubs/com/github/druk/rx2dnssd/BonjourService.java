/*
 * Replacement for the rx2dnssd library (DNS-SD browsing as RxJava streams), which no registry
 * serves: only the members the app calls, done with Android's own NsdManager.
 */
package com.github.druk.rx2dnssd;

import java.net.Inet4Address;

/** A DNS-SD service: found (or lost) by a browse, then resolved to its host, port and address. */
public class BonjourService {
    private final String serviceName;
    private final String regType;
    private final String domain;
    private final boolean lost;
    private final String hostname;
    private final int port;
    private final Inet4Address inet4Address;

    public BonjourService(String serviceName, String regType, String domain, boolean lost, String hostname, int port,
                          Inet4Address inet4Address) {
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
        this.lost = lost;
        this.hostname = hostname;
        this.port = port;
        this.inet4Address = inet4Address;
    }

    public String getServiceName() { return serviceName; }
    public String getRegType() { return regType; }
    public String getDomain() { return domain; }
    public boolean isLost() { return lost; }
    public String getHostname() { return hostname; }
    public int getPort() { return port; }
    public Inet4Address getInet4Address() { return inet4Address; }

    @Override
    public String toString() {
        return serviceName + "." + regType + (lost ? " (lost)" : "") + (inet4Address != null ? " at " + inet4Address.getHostAddress() + ":" + port : "");
    }
}
