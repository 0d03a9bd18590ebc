/*
 * Runs one poll step of a mask check on the fragment's handler. After 15 seconds it ends the
 * operation with a single-room or multi-room timed-out toast; otherwise it queries the router's
 * members unless a query is still pending.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.app.WAApplication;

class MaskCheckRunnable implements Runnable {
    final MaskCheckTask task;

    MaskCheckRunnable(MaskCheckTask maskTask) {
        task = maskTask;
    }

    @Override
    public void run() {
        // With startTime 0, a tick at 15000 ms times out and one at 14999 ms polls.
        boolean timedOut = System.currentTimeMillis() - task.startTime >= 15000L;
        if (timedOut) {
            task.timer.cancel();
            task.fragment.isRequesting = false;
            task.fragment.dismissLoading();
            WAApplication.appInstance.showLoading(task.fragment.getActivity(), false, null);
            if (task.isSingleRoom) {
                WAApplication.appInstance.showToast(task.fragment.getActivity(), true,
                        SkinResources.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
            } else {
                WAApplication.appInstance.showToast(task.fragment.getActivity(), true,
                        SkinResources.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
            }
            task.fragment.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
            return;
        }
        // isRequesting is the same fragment field the join check uses, so a pending query of
        // either kind holds this tick back.
        if (task.fragment.isRequesting) {
            return;
        }
        task.fragment.isRequesting = true;
        GroupVolumeSync.fetchGroupMembers(task.routerItem, new MaskCheckListener(this));
    }
}
