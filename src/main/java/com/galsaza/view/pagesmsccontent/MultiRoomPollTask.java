/*
 * Timer task that only posts a MultiRoomPollRunnable to the owner's handler. Each tick's checks
 * and UI work therefore run on the handler's thread, not the timer thread.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.DeviceItem;

import java.util.Timer;
import java.util.TimerTask;

class MultiRoomPollTask extends TimerTask {
    final FragMenuContentRT owner;
    /**
     * startTime is the base for the 35-second limit, and timer is the one that the runnable or
     * callback cancels when the join ends.
     */
    final long startTime;
    final Timer timer;
    final DeviceItem device;
    final DeviceItem member;

    MultiRoomPollTask(FragMenuContentRT owner, long startTime, Timer timer, DeviceItem device, DeviceItem member) {
        this.owner = owner;
        this.startTime = startTime;
        this.timer = timer;
        this.device = device;
        this.member = member;
    }

    @Override
    public void run() {
        this.owner.uiHandler.post(new MultiRoomPollRunnable(this));
    }
}
