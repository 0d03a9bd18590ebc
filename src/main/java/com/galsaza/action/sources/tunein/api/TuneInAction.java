package com.galsaza.action.sources.tunein.api;

import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.model.DeviceItem;
import com.kit.source.callback.LoginStateCallback;

/** Whether newTuneIn is signed in on the speaker. */
public class TuneInAction {

    public static void load(DeviceItem device, LoginStateCallback callback) {
        SourceLoginProbe.load(device, "newTuneIn", callback);
    }
}
