/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.meta;

public class Service<D extends Device, S extends Service> {
    private final Device device;
    private final String serviceType;
    private final String controlUrl;

    public Service(Device device, String serviceType, String controlUrl) {
        this.device = device;
        this.serviceType = serviceType;
        this.controlUrl = controlUrl;
        device.addService(this);
    }

    public Device getDevice() {
        return device;
    }

    /** the device */
    public Device d() {
        return device;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getControlUrl() {
        return controlUrl;
    }

    @Override
    public String toString() {
        return serviceType + " of " + device;
    }
}
