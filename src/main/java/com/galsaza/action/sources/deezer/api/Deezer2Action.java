package com.galsaza.action.sources.deezer.api;

import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.model.DeviceItem;
import com.kit.source.callback.LoginStateCallback;

/** Whether Deezer2 is signed in on the speaker. */
public class Deezer2Action {

    public static void load(DeviceItem device, LoginStateCallback callback) {
        SourceLoginProbe.load(device, "Deezer2", callback);
    }
}
