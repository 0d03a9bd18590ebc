/*
 * Handles each status reply that LeaveGroupPoller requests for a leaving device. The reply is
 * stored on the poller's slave. A non-null status with group 0 counts as having left: it is copied
 * onto the DeviceManager entry for that uuid and success is reported. A failed request reports
 * failure instead. Both outcomes are taken under the poller's lock and clear running first, so any
 * later reply on these paths is ignored.
 */
package com.galsaza.action.group;

import com.galsaza.action.device.status.DeviceStatusFetcher;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;

class LeaveGroupCallback implements DeviceStatusFetcher.StatusCallback {
    final LeaveGroupPoller poller;

    LeaveGroupCallback(LeaveGroupPoller poller) {

        this.poller = poller;
    }

    @Override
    public void onStatus(DeviceProperty deviceStatus) {
        poller.slave.devStatus = deviceStatus;
        // A null status or a group above zero leaves running true, so the poller asks again on its
        // next pass.
        if (deviceStatus != null && deviceStatus.group == 0) {
            DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(poller.slave.uuid);

            if (device != null) {
                device.devStatus = deviceStatus;
            }

            synchronized (poller) {
                if (poller.callback != null && poller.running == true) {
                    poller.running = false;
                    AppLogger.log("MUZO-UI", "LPMultiroomManager leave group success device: " + poller.slave.ssidName);
                    poller.callback.onSuccess("leave group success");
                }
            }
        }

    }

    @Override
    public void onError(Throwable error) {
        synchronized (poller) {
            if (poller.callback != null && poller.running == true) {
                poller.running = false;
                poller.callback.onFailure(new Exception(error.getLocalizedMessage()));
            }
        }
    }
}
