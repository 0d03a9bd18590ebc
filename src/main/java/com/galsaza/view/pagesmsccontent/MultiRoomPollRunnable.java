/*
 * Runs one poll step of a multi-room join on the owner's handler. Once 35 seconds have passed
 * since the task's start, it cancels the timer and reports a time-out. Otherwise it sends a
 * device-list request and lets MultiRoomCheckCallback check the reply, unless an earlier request
 * is still outstanding.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.app.WAApplication;

class MultiRoomPollRunnable implements Runnable {
    final MultiRoomPollTask task;

    MultiRoomPollRunnable(MultiRoomPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Example: with a start at t=0, any tick at 35000 ms or later takes the time-out path.
        if (now - this.task.startTime >= 35000L) {
            this.task.timer.cancel();
            this.task.owner.isRequesting = false;
            this.task.owner.refreshView();
            this.task.owner.dismissLoading();
            WAApplication.appInstance.showToast(this.task.owner.getActivity(), true, SkinResources.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
            this.task.owner.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
        } else {
            // Skip this tick while a previous request is still running
            if (this.task.owner.isRequesting) {
                return;
            }

            // The flag is set before the request so that overlapping ticks skip; the callback
            // clears it on success or failure.
            this.task.owner.isRequesting = true;
            GroupVolumeSync.fetchGroupMembers(this.task.device, new MultiRoomCheckCallback(this));
        }
    }
}
