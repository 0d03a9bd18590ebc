package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

/** Base of the Bluetooth and hotspot setup steps after the speaker has joined: the common step page. */
public class FragBLEBase extends FragEasyLinkBackBase {

    /** Called when the setup is left from this step. */
    public void onExit() {
    }
}
