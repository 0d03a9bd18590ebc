/*
 * Finishes a group check that GroupCheckTask has judged done, after the delay that task posts it
 * with: it clears the shared FragMenuContentRT flags, closes the loading state, ends the operation
 * and shows the single-room success toast. For a multi-room check that has a target, it then
 * ungroups the target if the group manager lists no members for it.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;

import java.util.List;

class GroupCheckDoneRunnable implements Runnable {
    final GroupCheckTask task;

    GroupCheckDoneRunnable(GroupCheckTask groupTask) {
        task = groupTask;
    }

    @Override
    public void run() {
        FragMenuContentRT.isGroupChecking = false;
        FragMenuContentRT.isOnlineFromUpnp = false;
        // The task normally cancelled its timer before posting this runnable; a repeated
        // Timer.cancel has no effect.
        task.timer.cancel();
        task.fragment.dismissLoading();
        task.fragment.isOperating = false;
        WAApplication.appInstance.groupActionDone = true;
        int deviceCount = DeviceManager.getInstance().getDevices().size();
        AppLogger.info("Device-Setting", FragMenuContentRT.LOG_TAG + " doCheckingGroup 单独播放成功 size:" + deviceCount);
        WAApplication.appInstance.showLoading(task.fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(task.fragment.getActivity(), true,
                SkinResources.getString("devicelist_Single_room_mode_successful"));
        // Single-room checks, and checks with no target, stop after the shared finish steps above.
        if (task.isSingleRoom || task.targetItem == null) {
            return;
        }
        // A target left without group members is ungrouped explicitly
        List<DeviceItem> members = DeviceGroupManager.getInstance().getGroupMembers(task.targetItem.uuid);
        if (members == null || members.size() == 0) {
            DeviceActions.setUnGroup(task.targetItem, null);
            AppLogger.info("Device-Setting", FragMenuContentRT.LOG_TAG + " doCheckingGroup ,发送DeviceDebugAction.setUnGroup");
        }
    }
}
