package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;

/** A Bluetooth speaker the transmitter knows: its address, name, whether it is connected (ct 1); bItemMoreOption: its row shows its options. */
public class BTDeviceItem implements Serializable {
    public String ad = "";
    public String name = "";
    public int ct;
    public boolean bItemMoreOption;
}
