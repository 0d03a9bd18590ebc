/*
 * Timer task for a mask check that only posts a MaskCheckRunnable to the fragment's uiHandler on
 * each tick. routerItem is the device queried for members, and targetItem is the one whose
 * pendMask is awaited.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.model.DeviceItem;

import java.util.Timer;
import java.util.TimerTask;

class MaskCheckTask extends TimerTask {
    final FragMenuContentRT fragment;
    final long startTime;
    final Timer timer;
    final boolean isSingleRoom;
    final DeviceItem routerItem;
    final DeviceItem targetItem;

    MaskCheckTask(FragMenuContentRT rt, long startMillis, Timer maskTimer, boolean single, DeviceItem item, DeviceItem item1) {
        fragment = rt;
        startTime = startMillis;
        timer = maskTimer;
        isSingleRoom = single;
        routerItem = item;
        targetItem = item1;
    }

    @Override
    public void run() {
        fragment.uiHandler.post(new MaskCheckRunnable(this));
    }
}
