package com.galsaza.action.sources.pandora.api;

import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.model.DeviceItem;
import com.kit.source.callback.LoginStateCallback;

/** Whether Pandora is signed in on the speaker. */
public class PandoraAction {

    public static void load(DeviceItem device, LoginStateCallback callback) {
        SourceLoginProbe.load(device, "Pandora", callback);
    }
}
