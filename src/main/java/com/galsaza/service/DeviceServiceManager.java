/*
 * Keeps one DeviceService per speaker key in a shared map, behind synchronized methods on the
 * single instance. getService tries the uuid as given, then with a "uuid:" prefix, then whatever
 * DeviceManager resolves it to. A service that is replaced or removed has its tick timer stopped.
 */
package com.galsaza.service;

import java.util.HashMap;
import java.util.Map;

/** The DeviceService of each speaker found, by the speaker's uuid. */
public class DeviceServiceManager {

    private static final DeviceServiceManager INSTANCE = new DeviceServiceManager();

    private final Map<String, DeviceService> services = new HashMap<>();

    public static DeviceServiceManager getInstance() {
        return INSTANCE;
    }

    /** The speaker's service; null while no speaker with this uuid is found. */
    public synchronized DeviceService getService(String uuid) {
        if (uuid == null) return null;
        DeviceService service = services.get(uuid);
        if (service == null) service = services.get("uuid:" + uuid);
        if (service == null) service = services.get(DeviceManager.getInstance().resolveUuid(uuid));
        return service;
    }

    synchronized void putService(String uuid, DeviceService service) {
        DeviceService old = services.put(uuid, service);
        // Putting the same service again leaves its timer running; only a different, displaced one
        // is stopped.
        if (old != null && old != service) old.stopTickTimer();
    }

    synchronized void removeService(String uuid) {
        DeviceService old = services.remove(uuid);
        if (old != null) old.stopTickTimer();
    }
}
