package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/** The transmitter service: its state (BTDeviceUtils.BT_Status) and mode. */
public class BTStatus {
    public int mStatus;
    public int mServer;
}
