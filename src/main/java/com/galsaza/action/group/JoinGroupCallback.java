/*
 * Handles each status reply that JoinGroupPoller requests for a joining device. The reply is
 * stored on the poller's slave. Once the slave reports a group above zero and lists the master's
 * uuid as its master_uuid, the reply is also copied onto the DeviceManager entry for that uuid and
 * success is reported. A failed status request reports failure instead. Both outcomes are taken
 * under the poller's lock and clear running before calling back, so a later reply finds running
 * false and is ignored, and the polling loop stops.
 */
package com.galsaza.action.group;

import com.galsaza.action.device.status.DeviceStatusFetcher;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;

class JoinGroupCallback implements DeviceStatusFetcher.StatusCallback {
    final JoinGroupPoller poller;

    JoinGroupCallback(JoinGroupPoller poller) {

        this.poller = poller;
    }

    @Override
    public void onStatus(DeviceProperty deviceStatus) {
        poller.slave.devStatus = deviceStatus;
        AppLogger.log("MUZO-UI", "LPMultiroomManager checkoutJoinResult:" + deviceStatus.toString() + " group: "
                + poller.slave.devStatus.group + "  source uuid: " + poller.slave.devStatus.uuid + " source Name: "
                + poller.slave.devStatus.ssid + "  target uuid: " + poller.master.devStatus.uuid + " target Name: "
                + poller.master.devStatus.ssid);

        // Both conditions must hold before the join counts as done. A reply showing group 0, or a
        // different master_uuid, leaves running true, so the poller asks again on its next pass.
        if (poller.slave != null && poller.slave.devStatus.group > 0
                && poller.master.devStatus.uuid.equals(poller.slave.devStatus.master_uuid)) {
            DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(poller.slave.uuid);

            if (device != null) {
                device.devStatus = deviceStatus;
            }

            // Replies can arrive from separate fetches. Testing and clearing running inside the
            // same lock lets only the first matching reply call onSuccess.
            synchronized (poller) {
                if (poller.callback != null && poller.running == true) {
                    poller.running = false;
                    AppLogger.log("MUZO-UI", "LPMultiroomManager 加组成功");
                    poller.callback.onSuccess("join group success");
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
