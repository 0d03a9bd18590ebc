package com.galsaza.action.sources.calmradio.api;

import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.model.DeviceItem;
import com.kit.source.callback.LoginStateCallback;

/** Whether CalmRadio is signed in on the speaker. */
public class CalmRadioAction {

    public static void load(DeviceItem device, boolean refresh, LoginStateCallback callback) {
        SourceLoginProbe.load(device, "CalmRadio", callback);
    }
}
