package com.galsaza.view.dialog;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.delayvolume.DelayVolumeListener;

/*
 * Volume listener for one row of the group volume dialog.
 *
 * Tracks touch starts and stops and spreads changes of the group volume row
 * over the devices of the group.
 *
 * ***/
class VolumeListener implements DelayVolumeListener {
    final DlgOperateGroupDevice.GroupItem groupItem;

    final ImageView volumeIcon;

    final SeekBar seekBar;

    final DlgOperateGroupDevice outer;

    /** The group row's last change dropped by the 50 ms throttle, or -1. */
    int droppedProgress = -1;

    VolumeListener(DlgOperateGroupDevice outer,
                   DlgOperateGroupDevice.GroupItem groupItem, ImageView volumeIcon, SeekBar seekBar) {
        this.outer = outer;
        this.groupItem = groupItem;
        this.volumeIcon = volumeIcon;
        this.seekBar = seekBar;
    }

    @Override
    public void onVolumeChanged(int progress) {
        if (groupItem.device.pendSlave.equals("group volume")) {
            // group volume changes are applied at most once every 50 ms
            if (System.currentTimeMillis() - outer.lastChangeTime < 50) {
                droppedProgress = progress;
                return;
            }

            // Changes dropped above are not lost. lastProgress only moves when a
            // GroupVolumeRunnable runs, so the next step includes them; one dropped as the
            // drag ends is applied by onTrackingStopped.
            droppedProgress = -1;
            outer.lastChangeTime = System.currentTimeMillis();
            outer.handler.post(new GroupVolumeRunnable(this, progress));
        } else {
            outer.setVolume(groupItem.device, progress);
        }
    }

    @Override
    public void onTrackingStopped() {
        // Ending the drag starts the 5 second window in which incoming volume reports are still
        // ignored.
        outer.dragging = false;
        outer.lastEventTime = System.currentTimeMillis();
        if (droppedProgress >= 0) {
            outer.handler.post(new GroupVolumeRunnable(this, droppedProgress));
            droppedProgress = -1;
        }

        DeviceItem item = groupItem.device;
        if (item != null) {
            item.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
            item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
        }

        // Receivers match these exact action strings, trailing space included.
        WAApplication.appInstance.sendBroadcast(new Intent(
                "volume update "));

        WAApplication.appInstance.sendBroadcast(new Intent(
                "volume button open and update infos"));

        DlgOperateGroupDevice.volumeDragState = 2;
    }

    @Override
    public void onTrackingStarted() {
        // Marks a drag in progress so onGroupDeviceEvent ignores volume reports until the touch
        // ends and 5 more seconds pass.
        DlgOperateGroupDevice.volumeDragState = 1;
        outer.dragging = true;
        outer.lastEventTime = System.currentTimeMillis();

        DeviceItem item = groupItem.device;
        if (item != null) {
            item.devInfoExt.mVolumeDelayedTimer
                    .setRefreshTime(true);
            item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
        }

        // The group row's baseline is taken at touch start, so the first step is measured from
        // where the thumb was.
        if (item.pendSlave.equals("group volume")) {
            // We’ll use this to compute a delta and spread it across group members.
            outer.lastProgress = seekBar.getProgress();
        }
    }

    @Override
    public void onTracking() {
        DeviceItem item = groupItem.device;
        if (item != null) {
            item.devInfoExt.mVolumeDelayedTimer
                    .setRefreshTime(true);
            item.devInfoExt.mVolumeDelayedTimer.updateStartTime();
        }
    }
}
