package com.galsaza.action;

import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;

/**
 * Puts a speaker on another speaker's network as its client.
 */
public class ApcliConfigAction {

    /** Makes slave join master's group; the slave reports the master once it has. */
    public static void configure(DeviceItem master, DeviceItem slave) {
        DataService.getInstance(slave).command("multiroom:JoinGroup:IP=" + master.IP + ":uuid=" + master.uuid, null);
    }

    /**
     * Has the speaker join a network it sees (ssid as the speaker listed it, in hex) with the
     * password; the speaker answers at once and goes on to join.
     */
    public static void connectAp(DeviceItem device, ApInfo ap, String password, ResultCallback callback) {
        String pwd = password == null ? "" : password;
        DataService.getInstance(device).command("wlanConnectApEx:ssid=" + ap.ssid + ":ch=" + ap.channel
                + ":auth=" + ap.auth + ":encry=" + ap.encry + ":pwd=" + NetworkUtils2.encodeSsid(pwd) + ":chext=0", callback);
    }
}
