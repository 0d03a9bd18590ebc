package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The speakers that play as slaves in a group, by uuid, each with the master it names
 * (devStatus.master_uuid). DeviceManager keeps it up to date from the speakers' status.
 */
public class DeviceGroupManager {

    private static final DeviceGroupManager INSTANCE = new DeviceGroupManager();

    private final Map<String, DeviceItem> slaves = new LinkedHashMap<>();

    public static DeviceGroupManager getInstance() {
        return INSTANCE;
    }

    /** The slaves of the master, given by its uuid or its status uuid. */
    public synchronized List<DeviceItem> getGroupMembers(String masterUuid) {
        List<DeviceItem> list = new ArrayList<>();
        DeviceItem master = DeviceManager.getInstance().getDeviceByUuid(masterUuid);
        String statusUuid = master != null ? master.devStatus.uuid : masterUuid;
        for (DeviceItem slave : slaves.values()) {
            if (statusUuid.equals(slave.devStatus.master_uuid)) list.add(slave);
        }
        return list;
    }

    /** Every slave. */
    public synchronized List<DeviceItem> getSlaveDevices() {
        return new ArrayList<>(slaves.values());
    }

    /** The slave with this uuid. */
    public synchronized DeviceItem getDeviceByUuid(String uuid) {
        return slaves.get(DeviceManager.getInstance().resolveUuid(uuid));
    }

    /** The master of the speaker with this uuid: itself when it plays on its own. */
    public synchronized DeviceItem getMasterDevice(String uuid) {
        DeviceItem slave = getDeviceByUuid(uuid);
        if (slave == null) return DeviceManager.getInstance().getDeviceByUuid(uuid);
        return DeviceManager.getInstance().getDeviceByRouter(slave.devStatus.master_uuid);
    }

    public synchronized void updateDevice(String uuid, DeviceItem item) {
        slaves.put(uuid, item);
    }

    public synchronized void removeSlave(String uuid) {
        slaves.remove(DeviceManager.getInstance().resolveUuid(uuid));
    }
}
