/*
 * Replacement for a Bonjour browsing library that no registry serves: only the members the app
 * calls, done with Android's own NsdManager.
 */
package com.bonjour.browser.model;

/** a service found by a BonjourBrowser */
public class BonjourServiceInfo {
    private final String serviceName;
    private final String serviceType;

    public BonjourServiceInfo(String serviceName, String serviceType) {
        this.serviceName = serviceName;
        this.serviceType = serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    @Override
    public String toString() {
        return serviceName + "." + serviceType;
    }
}
