/*
 * Asks the speaker, through SourceLoginProbe, whether a SoundCloud account is signed in; the
 * callback hears signed in, sign-in needed or error.
 */
package com.galsaza.action.sources.soundcloud.api;

import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.model.DeviceItem;
import com.kit.source.callback.LoginStateCallback;

/** Whether SoundCloud is signed in on the speaker. */
public class SoundCloudAction {

    public static void load(DeviceItem device, boolean refresh, LoginStateCallback callback) {
        SourceLoginProbe.load(device, "SoundCloud", callback);
    }
}
