package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.util.ArrayList;
import java.util.List;

/** The Bluetooth speakers a discovery found so far. */
public class BTDiscoveryResultItem {
    public List<BTDeviceItem> btDeviceItemList = new ArrayList<>();
}
