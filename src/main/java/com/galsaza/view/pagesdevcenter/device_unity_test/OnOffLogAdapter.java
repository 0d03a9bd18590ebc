package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.content.Context;

/** The online/offline log of the on/off test page. */
class OnOffLogAdapter extends DevLogAdapter {
    OnOffLogAdapter(Context context) {
        super(context);
    }
}
