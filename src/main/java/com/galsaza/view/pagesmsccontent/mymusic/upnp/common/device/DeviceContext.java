package com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device;

import com.galsaza.app.WAApplication;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

/**
 * A media server being browsed: its device, the ContentDirectory service its folders are browsed
 * through, its uuid and name.
 */
public class DeviceContext {
    private final Device device;
    private final Service service;

    private DeviceContext(Device device, Service service) {
        this.device = device;
        this.service = service;
    }

    /** The context of a media server; null when there is no device or it has no ContentDirectory. */
    public static DeviceContext fromDevice(Device device) {
        if (device == null) return null;
        Service service = device.findService("ContentDirectory");
        return service == null ? null : new DeviceContext(device, service);
    }

    /** The name a media server shows, "" when there is none. */
    public static String getDeviceTitle(Device device) {
        if (device == null || device.j() == null) return "";
        return device.j().d();
    }

    public Device getDevice() {
        return device;
    }

    public Service getService() {
        return service;
    }

    /** The device's uuid without its "uuid:" prefix. */
    public String getUuid() {
        return device.getUdn().getIdentifierString();
    }

    public String getName() {
        return getDeviceTitle(device);
    }

    /** Whether the media server is still among the devices found. */
    public boolean isConnected() {
        return WAApplication.appInstance.upnpService.getRegistry().getDevice(device.getUdn()) != null;
    }
}
