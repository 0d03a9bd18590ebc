package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/** Posted when a Bluetooth speaker's connection changed: its address and BTDeviceUtils.BT_PairStatus. */
public class BTEventMessage {
    private final String ad;
    private final int status;

    public BTEventMessage(String ad, int status) {
        this.ad = ad;
        this.status = status;
    }

    public String getAd() {
        return ad;
    }

    public int getBTPairStatus() {
        return status;
    }

    @Override
    public String toString() {
        return ad + ":" + status;
    }
}
