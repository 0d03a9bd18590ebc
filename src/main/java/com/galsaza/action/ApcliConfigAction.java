package com.galsaza.action;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DataService;

/**
 * Puts a speaker on another speaker's network as its client.
 */
public class ApcliConfigAction {

    /** Makes slave join master's group; the slave reports the master once it has. */
    public static void configure(DeviceItem master, DeviceItem slave) {
        DataService.getInstance(slave).command("multiroom:JoinGroup:IP=" + master.IP + ":uuid=" + master.uuid, null);
    }
}
