package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.content.Context;

/** The back-online log of the reboot test page. */
class RebootLogAdapter extends DevLogAdapter {
    RebootLogAdapter(Context context) {
        super(context);
    }
}
