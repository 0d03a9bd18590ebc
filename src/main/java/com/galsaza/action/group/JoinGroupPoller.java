package com.galsaza.action.group;

import com.galsaza.action.device.status.DeviceStatusFetcher;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

/**
 * Runs on its own thread and requests the slave's status about once a second. JoinGroupCallback
 * clears running once the slave reports the expected master or a status request fails. Otherwise
 * the loop ends with a "time out" failure after GROUP_TIMEOUT.
 */
class JoinGroupPoller implements Runnable {
    volatile boolean running;
    final DeviceItem slave;
    final long startTime;
    final GroupOperationCallback callback;
    final DeviceItem master;

    JoinGroupPoller(LPMultiroomManager outer, DeviceItem slave, long startTime, GroupOperationCallback callback, DeviceItem master) {

        this.slave = slave;
        this.startTime = startTime;
        this.callback = callback;
        this.master = master;
        this.running = true;
    }

    @Override
    public void run() {
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = slave.IP;
        param.security = slave.devStatus.security;
        while (running) {
            // startTime comes from checkoutJoinResult, so the limit counts from when polling was
            // set up.
            if (System.currentTimeMillis() - startTime > LPMultiroomManager.GROUP_TIMEOUT) {
                AppLogger.log("MUZO-UI", "LPMultiroomManager join group time out");
                running = false;
                if (callback != null)
                    callback.onFailure(new Exception("time out"));
                break;
            }

            DeviceStatusFetcher.getInstance().fetchStatus(slave, new JoinGroupCallback(this));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
