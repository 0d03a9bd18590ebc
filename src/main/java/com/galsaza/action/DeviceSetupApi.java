package com.galsaza.action;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;

/** Setup questions put to a new speaker by its address (on its own hotspot, before it has a network). */
public class DeviceSetupApi {

    /**
     * How far the speaker has got joining the network it was given: its reply ("OK", "PAIRFAIL" for
     * a wrong password, anything else while it is still trying) comes to onSuccess as a ResponseData.
     */
    public static void getConnectState(String ip, ResultCallback callback) {
        DeviceItem device = new DeviceItem();
        device.IP = ip;
        DataService.getInstance(device).command("getConnectState", callback);
    }
}
