/*
 * Polls the leaving device's status about once a second on its own thread. Each request gets a new
 * LeaveGroupCallback, which clears running when the device reports group 0 or a request fails. If
 * GROUP_TIMEOUT passes first, the loop clears running itself and reports "time out".
 */
package com.galsaza.action.group;

import com.galsaza.action.device.status.DeviceStatusFetcher;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

class LeaveGroupPoller implements Runnable {
    final long startTime;
    final GroupOperationCallback callback;
    final DeviceItem slave;
    volatile boolean running;

    LeaveGroupPoller(LPMultiroomManager outer, DeviceItem slave, long startTime, GroupOperationCallback callback) {

        this.slave = slave;
        this.startTime = startTime;
        this.callback = callback;
        running = true;
    }

    @Override
    public void run() {
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = slave.IP;
        param.security = slave.devStatus.security;
        while (running) {
            // Elapsed time is checked before each request. With one-second sleeps and the 10 000
            // ms timeout, roughly ten requests go out before the loop gives up.
            if (System.currentTimeMillis() - startTime > LPMultiroomManager.GROUP_TIMEOUT) {
                running = false;
                if (callback != null)
                    callback.onFailure(new Exception("time out"));
                break;
            }
            DeviceStatusFetcher.getInstance().fetchStatus(slave, new LeaveGroupCallback(this));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt only prints the trace; the loop keeps going while running stays
                // true.
                e.printStackTrace();
            }

        }
    }
}
