/*
 * Timer task that polls for the end of an ungroup and, once it sees it, schedules
 * SingleRoomGroupCheckRunnable. After 50 seconds it cancels the timer, resets the static flags and
 * reports a single-room time-out. In single mode it is done as soon as any member is known to
 * DeviceManager. Otherwise it reads FragMenuContentRT's static isRemoveFromSlaveList, isOnlineFromUpnp
 * and slaveUuid, and either rewrites the slave locally as a master or, once both flags are set,
 * drops it from the slave list and reloads. The owner's isDelayScheduled flag decides whether the
 * final runnable has already been posted.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class SingleRoomPollTask extends TimerTask {
    final FragMenuContentRT owner;
    final long startTime;
    final Timer timer;
    final boolean single;
    /**
     * members is a raw list of DeviceItem. The reload path reads index 0, so the list needs at
     * least one entry when that path runs.
     */
    final List members;
    final DeviceItem target;

    SingleRoomPollTask(FragMenuContentRT owner, long startTime, Timer timer, boolean single, List members, DeviceItem target) {
        this.owner = owner;
        this.startTime = startTime;
        this.timer = timer;
        this.single = single;
        this.members = members;
        this.target = target;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Example: with a start at t=0, ticks before 50000 ms keep polling, and the first tick at
        // or after 50000 ms takes the time-out path.
        if (now - this.startTime >= 50000L) {
            this.timer.cancel();
            FragMenuContentRT.isGroupChecking = false;
            FragMenuContentRT.isOnlineFromUpnp = false;
            this.owner.refreshView();
            this.owner.dismissLoading();
            WAApplication.appInstance.showToast(this.owner.getActivity(), true, SkinResources.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
            this.owner.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
            ActionLogger.e("Device-Setting", FragMenuContentRT.LOG_TAG + " doCheckingGroup 等待已超时");
        } else {
            boolean done = false;
            DeviceItem item;
            DeviceItem found;
            // Single mode finishes when any one member reappears in DeviceManager, not when all of
            // them do.
            if (this.single) {
                Iterator iterator = this.members.iterator();

                while (iterator.hasNext()) {
                    item = (DeviceItem) iterator.next();
                    found = DeviceManager.getInstance().getDeviceByUuid(item.uuid);
                    if (found != null) {
                        done = true;
                        break;
                    }
                }
            } else {
                ActionLogger.e("Device-Setting", FragMenuContentRT.LOG_TAG + " doCheckingGroup removeFromSlaveList:" + FragMenuContentRT.isRemoveFromSlaveList + ", onlineFromUPNP:" + FragMenuContentRT.isOnlineFromUpnp);
                // This branch runs on each tick until isRemoveFromSlaveList and isOnlineFromUpnp are
                // both true.
                if (!FragMenuContentRT.isRemoveFromSlaveList || !FragMenuContentRT.isOnlineFromUpnp) {
                    // After 5 seconds the task counts as done even without both flags. For
                    // example, a tick 5001 ms after the start sets done, so the final step is
                    // posted for 10 seconds later.
                    if (System.currentTimeMillis() - this.startTime > 5000L) {
                        done = true;
                    }

                    // A slave still in the slave list is rewritten in place as a master with no
                    // router and internet status 1. It is pushed to the device center and then
                    // removed from the slave list.
                    item = DeviceGroupManager.getInstance().getDeviceByUuid(FragMenuContentRT.slaveUuid);
                    if (item != null) {
                        ActionLogger.e("Device-Setting", "本地解组，找到子设备，本地更改为主设备");
                        item.pendSlave = "master";
                        item.Router = "";
                        item.RouterAlias = "";
                        item.devStatus.setInternet(1);
                        item.devStatus.ssid = item.ssidName;
                        DeviceManager.getInstance().putDevice(item.uuid, item);
                        DeviceGroupManager.getInstance().removeSlave(FragMenuContentRT.slaveUuid);
                    }
                } else {
                    DeviceGroupManager.getInstance().removeSlave(FragMenuContentRT.slaveUuid);
                    DeviceManager.getInstance().refreshDevices();
                    // The first member is patched only when the reload no longer shows the slave
                    // uuid, and only if DeviceManager.deviceMap holds an entry under that member's
                    // uuid.
                    if (DeviceManager.getInstance().getDeviceByUuid(FragMenuContentRT.slaveUuid) == null) {
                        item = (DeviceItem) this.members.get(0);
                        found = DeviceManager.deviceMap.get(item.uuid);
                        if (found != null) {
                            item.IP = found.IP;
                            item.pendSlave = "master";
                            item.Router = "";
                            item.RouterAlias = "";
                            item.devStatus.setInternet(1);
                            // IP is assigned twice, and the found status's apcli0 is the value
                            // that remains.
                            item.IP = found.devStatus.apcli0;
                            item.devStatus.ssid = item.ssidName;
                            DeviceManager.getInstance().putDevice(item.uuid, item);
                        }
                    }

                    // notifyChanged runs and done is set on this path whether or not the member
                    // was patched.
                    DeviceManager.getInstance().notifyChanged();
                    done = true;
                }
            }

            // Post the final step only once
            if (done && !this.owner.isDelayScheduled) {
                this.owner.isDelayScheduled = true;
                this.timer.cancel();
                this.owner.uiHandler.postDelayed(new SingleRoomGroupCheckRunnable(this), 10000L);
            }

            // The device observer is updated on every tick that has not timed out, whether or not
            // done is set. The printed time covers this tick only.
            DeviceManager.getInstance().notifyChanged();
            long end = System.currentTimeMillis();
            System.out.println("实际耗时(ms) " + (end - now));
        }

    }
}
