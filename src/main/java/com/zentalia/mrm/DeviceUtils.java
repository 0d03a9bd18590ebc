package com.zentalia.mrm;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.utils.uuid.UuidMatcher;

import java.util.List;

/** Group relations between speakers, as the multi-room code asks them. */
public class DeviceUtils {

    public static final DeviceUtils instance = new DeviceUtils();

    /** Whether slave plays in master's group (its Router names master, in any uuid form). */
    public boolean isSlaveOf(DeviceItem slave, DeviceItem master) {
        return "slave".equals(slave.pendSlave)
                && (UuidMatcher.getInstance().matches(slave.Router, master.uuid)
                || UuidMatcher.getInstance().matches(slave.Router, master.devStatus.uuid));
    }

    /** The speakers playing as slaves in master's group. */
    public static List<DeviceItem> getSubDevices(DeviceItem master) {
        return DeviceGroupManager.getInstance().getGroupMembers(master.uuid);
    }

    public static boolean isA98(DeviceItem device) {
        return device.devStatus.isA98();
    }

    /** How a grouping run ended, as its listener is told. */
    public static String statusSuccess() {
        return "success";
    }

    public static String statusFailed() {
        return "failed";
    }

    public static String statusVersionMismatch() {
        return "version_mismatch";
    }
}
