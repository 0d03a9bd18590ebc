/*
 * Runs one poll step of a multi-room join on the fragment's handler. After 35 seconds it ends the
 * operation with a timed-out toast; otherwise it starts a member query for the host unless one is
 * still pending.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.app.WAApplication;

class JoinCheckRunnable implements Runnable {
    final JoinCheckTask task;

    JoinCheckRunnable(JoinCheckTask joinTask) {
        task = joinTask;
    }

    @Override
    public void run() {
        // With startTime 1000 and now 36000 the difference is 35000 ms, which already counts as
        // timed out.
        boolean timedOut = System.currentTimeMillis() - task.startTime >= 35000L;
        if (timedOut) {
            task.timer.cancel();
            task.fragment.isRequesting = false;
            task.fragment.dismissLoading();
            WAApplication.appInstance.showLoading(task.fragment.getActivity(), false, null);
            WAApplication.appInstance.showToast(task.fragment.getActivity(), true,
                    SkinResources.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
            task.fragment.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
            return;
        }
        // Only one group query may be in flight at a time
        if (task.fragment.isRequesting) {
            return;
        }
        // Set before the query starts; JoinCheckListener clears it in both of its callbacks.
        task.fragment.isRequesting = true;
        GroupVolumeSync.fetchGroupMembers(task.hostItem, new JoinCheckListener(this));
    }
}
