package com.galsaza.utils.uuid;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;

/** The uuid of the speaker that announces a network service under a name. */
public class ServiceUuidManager {

    private static final ServiceUuidManager INSTANCE = new ServiceUuidManager();

    public static ServiceUuidManager getInstance() {
        return INSTANCE;
    }

    /** The speaker whose uuid, status uuid or name the service name carries; empty when none does. */
    public String getUuidByServiceName(String serviceName) {
        if (serviceName == null) return "";
        String name = serviceName.toLowerCase();
        for (DeviceItem d : DeviceManager.getInstance().getDevices()) {
            String statusUuid = d.devStatus.uuid.toLowerCase();
            if ((!statusUuid.isEmpty() && name.contains(statusUuid)) || serviceName.equals(d.Name)) return d.uuid;
            if (d.uuid != null && !d.uuid.isEmpty() && name.contains(d.uuid.toLowerCase())) return d.uuid;
        }
        return "";
    }
}
