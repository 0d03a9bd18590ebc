/*
 * Receives the result of one member query for the host. When the slave shows up, it completes the
 * multi-room join: it stops polling, records the slave in the group and device managers,
 * optionally syncs its volume and closes the UI operation.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.service.DeviceManager;
import com.zalsabex.SkinResources;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.uuid.UuidMatcher;

import config.AppConfig;

import java.util.List;

/**
 * Handles one group-member poll for JoinCheckRunnable. The join counts as done only when the
 * slave's uuid appears among the host's members (in any of its forms, as UuidMatcher compares).
 */
class JoinCheckListener implements GroupVolumeSync.MembersCallback {
    final JoinCheckRunnable runnable;

    JoinCheckListener(JoinCheckRunnable joinRunnable) {
        runnable = joinRunnable;
    }

    @Override
    public void onFailure(Throwable error) {
        // On failure the loading view is dismissed but the timer keeps running, so the next tick
        // queries again until the 35-second timeout.
        runnable.task.fragment.dismissLoading();
        runnable.task.fragment.isRequesting = false;
    }

    @Override
    public void onSuccess(List<DeviceItem> list) {
        DeviceItem match = null;
        boolean found = false;
        // The search stops at the first match; with an empty list, found stays false and only the
        // request flag is cleared.
        for (int i = 0; i < list.size(); i++) {
            match = list.get(i);
            if (UuidMatcher.getInstance().matches(match.uuid, runnable.task.slaveItem.uuid)) {
                found = true;
                break;
            }
        }
        if (found) {
            runnable.task.timer.cancel();
            boolean syncVolume = AppConfig.syncDlnaVolume;

            DeviceGroupManager.getInstance().updateDevice(match.uuid, match);
            if (syncVolume) {
                // With syncDlnaVolume on, the slave entry takes the host's current DLNA volume
                // before it is stored in DeviceManager; syncSlaveVolume is called below with the
                // same host and slave pair.
                match.devInfoExt.setDlnaCurrentVolume(runnable.task.hostItem.devInfoExt.getDlnaCurrentVolume());
            }
            DeviceManager.getInstance().putDevice(match.uuid, match);
            DeviceManager.getInstance().removeDevice(match.uuid);

            if (syncVolume) {
                runnable.task.fragment.syncSlaveVolume(runnable.task.hostItem, match);
            }

            runnable.task.fragment.dismissLoading();
            WAApplication.appInstance.showLoading(runnable.task.fragment.getActivity(), false, null);
            WAApplication.appInstance.showToast(runnable.task.fragment.getActivity(), true, SkinResources.getString("devicelist_Multi_room_mode_successful"));
            runnable.task.fragment.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;

            if (AppConfig.refreshAfterJoin) {
                FragMenuContentRT.handleJoinComplete(runnable.task.fragment, runnable.task.hostItem);
            }
        }

        // This is cleared on every success path, so the next JoinCheckRunnable tick may query
        // again when the slave was not yet listed.
        runnable.task.fragment.isRequesting = false;
    }
}
