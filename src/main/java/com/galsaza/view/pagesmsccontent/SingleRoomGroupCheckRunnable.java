/*
 * Final step of leaving a group, which SingleRoomPollTask posts once with a 10-second delay. It
 * resets the static isGroupChecking and isOnlineFromUpnp flags, cancels the poll timer, refreshes the
 * view, clears the busy flags, hides the loading view and shows the single-room success toast.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;

import java.util.List;

class SingleRoomGroupCheckRunnable implements Runnable {
    final SingleRoomPollTask task;

    SingleRoomGroupCheckRunnable(SingleRoomPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        FragMenuContentRT.isGroupChecking = false;
        FragMenuContentRT.isOnlineFromUpnp = false;
        this.task.timer.cancel();
        this.task.owner.refreshView();
        this.task.owner.isOperating = false;
        WAApplication.appInstance.groupActionDone = true;
        ActionLogger.e("Device-Setting", FragMenuContentRT.LOG_TAG + " doCheckingGroup 单独播放成功 size:" + DeviceManager.getInstance().getDevices().size());
        this.task.owner.dismissLoading();
        WAApplication.appInstance.showToast(this.task.owner.getActivity(), true, SkinResources.getString("devicelist_Single_room_mode_successful"));
        // This runs only for a task that is not single and has a target. Null and empty slave
        // lists both count as no slaves left, and in that case an ungroup request is sent to the
        // target with no callback.
        if (!this.task.single && this.task.target != null) {
            List<DeviceItem> slaves = DeviceGroupManager.getInstance().getGroupMembers(this.task.target.uuid);
            if (slaves == null || slaves.size() == 0) {
                DeviceActions.setUnGroup(this.task.target, null);
                ActionLogger.e("Device-Setting", FragMenuContentRT.LOG_TAG + " doCheckingGroup ,发送DeviceDebugAction.setUnGroup");
            }
        }

    }
}
