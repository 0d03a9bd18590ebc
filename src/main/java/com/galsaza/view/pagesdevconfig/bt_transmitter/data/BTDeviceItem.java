package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;

/** A Bluetooth speaker the transmitter knows: its address, name and whether it is connected (ct 1). */
public class BTDeviceItem implements Serializable {
    public String ad = "";
    public String name = "";
    public int ct;
}
