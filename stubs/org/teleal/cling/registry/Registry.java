/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** the devices found, by uuid, and the listeners told when one comes or goes */
public class Registry {
    private final Map<UDN, Device> devices = new LinkedHashMap<>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized Device getDevice(UDN udn) {
        return devices.get(udn);
    }

    /** adds a device, or replaces the one with its uuid when its address or name changed */
    public void addDevice(Device device) {
        Device old;
        synchronized (this) {
            old = devices.get(device.getUdn());
            if (old != null && old.getAddress().equals(device.getAddress())
                    && old.getFriendlyName().equals(device.getFriendlyName())) {
                return;
            }
            devices.put(device.getUdn(), device);
        }
        if (old != null) {
            for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, old);
        }
        for (RegistryListener l : listeners) l.remoteDeviceAdded(this, device);
    }

    public boolean removeDevice(UDN udn) {
        Device old;
        synchronized (this) {
            old = devices.remove(udn);
        }
        if (old == null) return false;
        for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, old);
        return true;
    }

    public void removeAllDevices() {
        for (Device d : getDevices()) removeDevice(d.getUdn());
    }
}
