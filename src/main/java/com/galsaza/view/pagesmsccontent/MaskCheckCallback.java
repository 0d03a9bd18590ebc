/*
 * Checks a polled device list for the target's mask state after a mask or unmask request. In
 * single mode the target must be listed with pendMask "mask"; otherwise it must be listed with
 * "unmask". On a match the item takes task.device as its router, the timer stops, the item is
 * stored, its pendMask is copied to any DeviceManager entry, the pending group device is cleared
 * and the matching success toast is shown. isRequesting is always cleared at the end. On
 * failure that is the only change, so the timer simply retries.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.GroupVolumeSync.MembersCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.uuid.UuidMatcher;

import java.util.List;

class MaskCheckCallback implements MembersCallback {
    final MaskPollRunnable runnable;

    MaskCheckCallback(MaskPollRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onFailure(Throwable throwable) {
        this.runnable.task.owner.isRequesting = false;
    }

    @Override
    public void onSuccess(List<DeviceItem> list) {
        boolean found = false;
        DeviceItem item = null;

        for(int i = 0; i < list.size(); ++i) {
            item = list.get(i);
            // Both modes compare uuids with UuidMatcher; only the expected pendMask differs.
            if (this.runnable.task.single) {
                if (UuidMatcher.getInstance().matches(item.uuid, this.runnable.task.target.uuid) && item.pendMask.equals("mask")) {
                    found = true;
                    break;
                }
            } else if (UuidMatcher.getInstance().matches(item.uuid, this.runnable.task.target.uuid) && item.pendMask.equals("unmask")) {
                found = true;
                break;
            }
        }

        if (found) {
            // Router and RouterAlias are taken from task.device's uuid and Name before the item is
            // stored.
            item.Router = this.runnable.task.device.uuid;
            item.RouterAlias = this.runnable.task.device.Name;
            this.runnable.task.timer.cancel();
            DeviceGroupManager.getInstance().updateDevice(item.uuid, item);
            // Only pendMask is copied to an existing DeviceManager entry, and the step is skipped
            // when no entry exists.
            DeviceItem known = DeviceManager.getInstance().getDeviceByUuid(item.uuid);
            if (known != null) {
                known.pendMask = item.pendMask;
            }

            // The pending group device is cleared only on a match, so a time-out in
            // MaskPollRunnable leaves it set.
            WAApplication.appInstance.pendingGroupDevice = null;
            this.runnable.task.owner.refreshView();
            this.runnable.task.owner.dismissLoading();
            if (this.runnable.task.single) {
                WAApplication.appInstance.showToast(this.runnable.task.owner.getActivity(), true, SkinResources.getString("devicelist_Single_room_mode_successful"));
            } else {
                WAApplication.appInstance.showToast(this.runnable.task.owner.getActivity(), true, SkinResources.getString("devicelist_Multi_room_mode_successful"));
            }

            this.runnable.task.owner.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
        }

        this.runnable.task.owner.isRequesting = false;
    }
}
