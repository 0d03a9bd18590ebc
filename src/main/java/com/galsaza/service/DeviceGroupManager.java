package com.galsaza.service;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.multidev.GroupVolumeEventItem;
import com.galsaza.utils.uuid.UuidMatcher;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The speakers that play as slaves in another speaker's group, by their uuid. A slave's Router
 * holds its master's uuid; the masters themselves stay in DeviceManager. A change of the slaves is
 * posted on the EventBus (GroupVolumeEventItem: the group volume dialog follows it).
 */
public class DeviceGroupManager {

    private static final DeviceGroupManager instance = new DeviceGroupManager();

    private final Map<String, DeviceItem> slaves = new LinkedHashMap<>();

    public static DeviceGroupManager getInstance() {
        return instance;
    }

    /** Adds or replaces the slave stored under uuid. */
    public synchronized void updateDevice(String uuid, DeviceItem item) {
        item.pendSlave = "slave";
        slaves.put(uuid, item);
        EventBus.getDefault().post(new GroupVolumeEventItem());
    }

    public synchronized DeviceItem getDeviceByUuid(String uuid) {
        for (DeviceItem item : slaves.values()) {
            if (UuidMatcher.getInstance().matches(item.uuid, uuid)) {
                return item;
            }
        }
        return null;
    }

    public synchronized void removeSlave(String uuid) {
        DeviceItem item = getDeviceByUuid(uuid);
        if (item != null) {
            slaves.values().remove(item);
            EventBus.getDefault().post(new GroupVolumeEventItem());
        }
    }

    /** The slaves whose master has the given uuid, in the order they joined. */
    public synchronized List<DeviceItem> getGroupMembers(String masterUuid) {
        List<DeviceItem> list = new ArrayList<>();
        for (DeviceItem item : slaves.values()) {
            if (UuidMatcher.getInstance().matches(item.Router, masterUuid)) {
                list.add(item);
            }
        }
        return list;
    }

    /** Every slave of every group. */
    public synchronized List<DeviceItem> getGroupMembers() {
        return new ArrayList<>(slaves.values());
    }

    /** The master of the slave with the given uuid, or null when it plays alone. */
    public DeviceItem getMasterDevice(String slaveUuid) {
        DeviceItem slave = getDeviceByUuid(slaveUuid);
        if (slave == null) {
            return null;
        }
        return DeviceManager.getInstance().getDeviceByRouter(slave.Router);
    }
}
