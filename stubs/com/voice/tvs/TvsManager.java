/*
 * Stand-in for the Tencent voice service (TVS) sign-in module, which no registry serves and which
 * can't be pointed at this machine. Setting a speaker up for TVS needs that sign-in, so the step
 * ends the add-speaker flow as a speaker without a voice service does. Only used where the
 * product setting tvsEnabled is on (it is off by default).
 */
package com.voice.tvs;

import android.app.Activity;

import com.galsaza.model.DeviceItem;

public class TvsManager {

    private static final TvsManager INSTANCE = new TvsManager();

    public static TvsManager getInstance() {
        return INSTANCE;
    }

    /** The TVS step of a speaker's setup: without the sign-in service, the setup ends here. */
    public void startSetup(Activity activity, DeviceItem device) {
        if (activity != null) {
            activity.finish();
        }
    }
}
