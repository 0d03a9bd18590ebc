/*
 * Handles one member query for the router during a mask check. When the target reports the
 * expected pendMask state, it stores the router as the target's Router, stops polling, updates
 * both managers and ends the operation with a success toast.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;

import java.util.List;

class MaskCheckListener implements GroupVolumeSync.MembersCallback {
    final MaskCheckRunnable runnable;

    MaskCheckListener(MaskCheckRunnable maskRunnable) {
        runnable = maskRunnable;
    }

    /**
     * A failure leaves the loading view up; the next tick retries until the 15-second timeout.
     */
    @Override
    public void onFailure(Throwable error) {
        runnable.task.fragment.isRequesting = false;
    }

    @Override
    public void onSuccess(List<DeviceItem> list) {
        DeviceItem match = null;
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            match = list.get(i);
            // The uuid must equal the target's exactly, and pendMask must read "mask" for a
            // single-room check or "unmask" otherwise; a matching uuid in the other state keeps
            // polling.
            if (runnable.task.isSingleRoom) {
                found = match.uuid.equals(runnable.task.targetItem.uuid) &&
                        match.pendMask.equals("mask");
            } else {
                found = match.uuid.equals(runnable.task.targetItem.uuid) &&
                        match.pendMask.equals("unmask");
            }
            if (found) {
                break;
            }
        }

        if (found) {
            match.Router = runnable.task.routerItem.uuid;
            match.RouterAlias = runnable.task.routerItem.Name;
            runnable.task.timer.cancel();
            DeviceGroupManager.getInstance().updateDevice(match.uuid, match);

            // Only pendMask is copied, and only to an entry DeviceManager already holds; no entry
            // is added here.
            DeviceItem known = DeviceManager.getInstance().getDeviceByUuid(match.uuid);
            if (known != null) {
                known.pendMask = match.pendMask;
            }

            WAApplication.appInstance.pendingGroupDevice = null;
            runnable.task.fragment.dismissLoading();
            WAApplication.appInstance.showLoading(runnable.task.fragment.getActivity(), false, null);
            if (runnable.task.isSingleRoom) {
                WAApplication.appInstance.showToast(runnable.task.fragment.getActivity(), true,
                        SkinResources.getString("devicelist_Single_room_mode_successful"));
            } else {
                WAApplication.appInstance.showToast(runnable.task.fragment.getActivity(), true,
                        SkinResources.getString("devicelist_Multi_room_mode_successful"));
            }
            runnable.task.fragment.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
        }

        // This is cleared on every success path, so the following tick may query again.
        runnable.task.fragment.isRequesting = false;
    }
}
