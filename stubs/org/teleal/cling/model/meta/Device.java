/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.List;

/** a device found by search: its address (host:port), uuid, name, type and services */
public class Device {
    private final String address;
    private final UDN udn;
    private final String friendlyName;
    private final String deviceType;
    private final String modelName;
    private final String security;
    private final List<Service> services = new ArrayList<>();

    public Device(String address, UDN udn, String friendlyName, String deviceType, String modelName, String security) {
        this.address = address;
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.deviceType = deviceType;
        this.modelName = modelName;
        this.security = security;
    }

    public String getAddress() {
        return address;
    }

    public UDN getUdn() {
        return udn;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getModelName() {
        return modelName;
    }

    public String getSecurity() {
        return security;
    }

    public List<Service> getServices() {
        return services;
    }

    void addService(Service service) {
        services.add(service);
    }

    /** what the device says of itself (its friendly name) */
    public DeviceDetails j() {
        return new DeviceDetails(friendlyName);
    }

    /** the name to show for the device */
    public String l() {
        return friendlyName;
    }

    /** the service of the type */
    public Service g(org.teleal.cling.model.types.u type) {
        for (Service s : services) {
            if (s.getServiceType().equals(type.toString())) return s;
        }
        return null;
    }

    /** the service whose type contains the given short type, e.g. "AVTransport" */
    public Service findService(String shortType) {
        for (Service s : services) {
            if (s.getServiceType().contains(":" + shortType + ":")) return s;
        }
        return null;
    }

    @Override
    public String toString() {
        return friendlyName + " (" + udn + " at " + address + ")";
    }
}
