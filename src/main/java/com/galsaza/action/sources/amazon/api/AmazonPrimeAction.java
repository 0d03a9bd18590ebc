package com.galsaza.action.sources.amazon.api;

import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.model.DeviceItem;
import com.kit.source.callback.LoginStateCallback;

/** Whether Prime is signed in on the speaker. */
public class AmazonPrimeAction {

    public static void load(DeviceItem device, LoginStateCallback callback) {
        SourceLoginProbe.load(device, "Prime", callback);
    }
}
