/*
 * Timer task that posts a MaskPollRunnable to the owner's handler on every tick, so the poll work
 * leaves the timer thread.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.DeviceItem;

import java.util.Timer;
import java.util.TimerTask;

class MaskPollTask extends TimerTask {
    final FragMenuContentRT owner;
    final long startTime;
    final Timer timer;
    /**
     * single chooses the expected pendMask and the toast text. target is the device whose state is
     * checked, and device is the one that receives the list request.
     */
    final boolean single;
    final DeviceItem device;
    final DeviceItem target;

    MaskPollTask(FragMenuContentRT owner, long startTime, Timer timer, boolean single, DeviceItem device, DeviceItem target) {
        this.owner = owner;
        this.startTime = startTime;
        this.timer = timer;
        this.single = single;
        this.device = device;
        this.target = target;
    }

    @Override
    public void run() {
        this.owner.uiHandler.post(new MaskPollRunnable(this));
    }
}
