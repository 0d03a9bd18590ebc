/*
 * Timer task for a multi-room join that only posts a JoinCheckRunnable to the fragment's uiHandler
 * on each tick, so the polling work runs on that handler's thread rather than on the Timer's.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.DeviceItem;

import java.util.Timer;
import java.util.TimerTask;

class JoinCheckTask extends TimerTask {
    final FragMenuContentRT fragment;
    final long startTime;
    final Timer timer;
    final DeviceItem hostItem;
    final DeviceItem slaveItem;

    JoinCheckTask(FragMenuContentRT rt, long startMillis, Timer joinTimer, DeviceItem item, DeviceItem item1) {
        fragment = rt;
        startTime = startMillis;
        timer = joinTimer;
        hostItem = item;
        slaveItem = item1;
    }

    @Override
    public void run() {
        fragment.uiHandler.post(new JoinCheckRunnable(this));
    }
}
