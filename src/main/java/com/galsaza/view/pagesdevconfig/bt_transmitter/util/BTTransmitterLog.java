package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

/** The log tag of the Bluetooth transmitter pages. */
public class BTTransmitterLog {
    public static final String TAG = "BT-TRANSMITTER";
}
