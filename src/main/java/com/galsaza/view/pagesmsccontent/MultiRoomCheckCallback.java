/*
 * Checks one polled device list for the member being joined, and completes the multi-room join
 * when that member appears. On a match it stops the shared timer, stores the listed item,
 * optionally carries the old volume over, then updates and selects the item in the device center.
 * It then refreshes the view, shows the success toast and clears the busy flag. isRequesting is
 * cleared last whether or not there was a match, so the next tick can send a new request; on
 * failure only the view is refreshed and the flag cleared, and the timer retries.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.service.DeviceManager;
import com.zalsabex.SkinResources;
import com.galsaza.action.GroupVolumeSync.MembersCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.uuid.UuidMatcher;

import config.AppConfig;

import java.util.List;

class MultiRoomCheckCallback implements MembersCallback {
    final MultiRoomPollRunnable runnable;

    MultiRoomCheckCallback(MultiRoomPollRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onFailure(Throwable throwable) {
        this.runnable.task.owner.refreshView();
        this.runnable.task.owner.isRequesting = false;
    }

    @Override
    public void onSuccess(List<DeviceItem> list) {
        boolean found = false;
        // After the loop, item holds the last entry examined; it is the member only when found is
        // true, and it is read only in that case.
        DeviceItem item = null;

        for(int i = 0; i < list.size(); ++i) {
            item = list.get(i);
            // Matching goes through UuidMatcher on the uuids, not plain string equality.
            if (UuidMatcher.getInstance().matches(item.uuid, this.runnable.task.member.uuid)) {
                found = true;
                break;
            }
        }

        if (found) {
            this.runnable.task.timer.cancel();
            // When keepGroupVolume is set, the member takes task.device's volume before the
            // device-center update, and syncGroupVolume runs after the member is selected.
            boolean keepVolume = AppConfig.keepGroupVolume;
            DeviceGroupManager.getInstance().updateDevice(item.uuid, item);
            if (keepVolume) {
                item.devInfoExt.setDlnaCurrentVolume(this.runnable.task.device.devInfoExt.getDlnaCurrentVolume());
            }

            DeviceManager.getInstance().putDevice(item.uuid, item);
            DeviceManager.getInstance().removeDevice(item.uuid);
            if (keepVolume) {
                this.runnable.task.owner.syncSlaveVolume(this.runnable.task.device, item);
            }

            this.runnable.task.owner.refreshView();
            this.runnable.task.owner.dismissLoading();
            WAApplication.appInstance.showToast(this.runnable.task.owner.getActivity(), true,SkinResources.getString("devicelist_Multi_room_mode_successful"));
            this.runnable.task.owner.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
            // The owner's handleJoinComplete is told about task.device, not the member, and only when
            // notifyGroupJoined is set.
            if (AppConfig.notifyGroupJoined) {
                FragMenuContentRT.handleJoinComplete(this.runnable.task.owner, this.runnable.task.device);
            }
        }

        this.runnable.task.owner.isRequesting = false;
    }
}
