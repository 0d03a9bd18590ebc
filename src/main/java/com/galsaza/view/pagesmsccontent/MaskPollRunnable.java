/*
 * One poll step of a mask change, run on the owner's handler. Once 15 seconds have passed since
 * the task's start, it cancels the timer, clears the flags and shows the single- or multi-room
 * time-out toast chosen by task.single. Otherwise it asks task.device for the device list and lets
 * MaskCheckCallback judge the reply, skipping the tick while a request is still outstanding.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.app.WAApplication;

class MaskPollRunnable implements Runnable {
    final MaskPollTask task;

    MaskPollRunnable(MaskPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Example: with a start at t=0, a tick at 15000 ms or later times out. This limit is
        // shorter than the 35 s and 50 s used by the group polls.
        if (now - this.task.startTime >= 15000L) {
            this.task.timer.cancel();
            this.task.owner.isRequesting = false;
            this.task.owner.refreshView();
            this.task.owner.dismissLoading();
            if (this.task.single) {
                WAApplication.appInstance.showToast(this.task.owner.getActivity(), true, SkinResources.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
            } else {
                WAApplication.appInstance.showToast(this.task.owner.getActivity(), true,SkinResources.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
            }

            this.task.owner.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
        } else {
            // Skip this tick while a previous request is still running
            if (this.task.owner.isRequesting) {
                return;
            }

            // The flag is set before the request so that later ticks skip until the callback
            // clears it.
            this.task.owner.isRequesting = true;
            GroupVolumeSync.fetchGroupMembers(this.task.device, new MaskCheckCallback(this));
        }
    }
}
