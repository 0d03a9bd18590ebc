/* Stand-in for the BLE setup SDK (not served by any registry): the networks a speaker sees. */
package com.lp.ble.manager;

import java.util.List;

public interface ApListCallback {
    void onSuccess(List<ApItem> list);

    void onFailed(Exception e);
}
