package com.zentalia.mrm;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.uuid.UuidMatcher;

/** Group relations between speakers, as the multi-room code asks them. */
public class DeviceUtils {

    public static final DeviceUtils instance = new DeviceUtils();

    /** Whether slave plays in master's group (its Router names master, in any uuid form). */
    public boolean isSlaveOf(DeviceItem slave, DeviceItem master) {
        return "slave".equals(slave.pendSlave)
                && (UuidMatcher.getInstance().matches(slave.Router, master.uuid)
                || UuidMatcher.getInstance().matches(slave.Router, master.devStatus.uuid));
    }
}
