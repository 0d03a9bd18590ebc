/*
 * Asks the speaker, through SourceLoginProbe, whether a SoundMachine account is signed in; the
 * callback then hears signed in, sign-in needed or an error.
 */
package com.galsaza.action.sources.soundmachine.api;

import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.model.DeviceItem;
import com.kit.source.callback.LoginStateCallback;

/** Whether SoundMachine is signed in on the speaker. */
public class SoundMachineAction {

    public static void load(DeviceItem device, boolean refresh, LoginStateCallback callback) {
        SourceLoginProbe.load(device, "SoundMachine", callback);
    }
}
