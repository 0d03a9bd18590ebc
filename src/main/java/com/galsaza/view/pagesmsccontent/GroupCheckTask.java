/*
 * Polls on each tick of its Timer whether a group change has settled, and runs on the Timer's
 * thread rather than being posted to the fragment's handler. It reads and writes static flags on
 * FragMenuContentRT (isRemoveFromSlaveList, isOnlineFromUpnp, slaveUuid) and the fragment's
 * isDelayScheduled, which keeps the finishing step posted at most once. When the check is judged
 * finished it cancels the timer and posts GroupCheckDoneRunnable ten seconds later. After 50
 * seconds without that, it ends the operation itself with a timed-out toast.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class GroupCheckTask extends TimerTask {
    final FragMenuContentRT fragment;
    final long startTime;
    final Timer timer;
    final boolean isSingleRoom;
    /**
     * Raw list whose elements are cast to DeviceItem; the multi-room branch reads index 0, so it
     * must hold at least one item when both slave flags are set.
     */
    final List members;
    final DeviceItem targetItem;

    GroupCheckTask(FragMenuContentRT rt, long startMillis, Timer groupTimer, boolean single, List list, DeviceItem item) {
        fragment = rt;
        startTime = startMillis;
        timer = groupTimer;
        isSingleRoom = single;
        members = list;
        targetItem = item;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        boolean isFinished = false;
        // The timeout is checked first on every tick: with startTime 0, a tick at 50000 ms or
        // later ends the check here without the done runnable.
        if (now - startTime >= 50000L) {
            timer.cancel();
            FragMenuContentRT.isGroupChecking = false;
            FragMenuContentRT.isOnlineFromUpnp = false;
            fragment.dismissLoading();
            WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
            WAApplication.appInstance.showToast(fragment.getActivity(), true,
                    SkinResources.getString("devicelist_Single_room_mode_timed_out__refresh_system"));
            fragment.isOperating = false;
            WAApplication.appInstance.groupActionDone = true;
            AppLogger.info("Device-Setting", FragMenuContentRT.LOG_TAG + " doCheckingGroup 等待已超时");
            return;
        }
        boolean allOnline = false;
        DeviceItem member;
        if (isSingleRoom) {
            // Finished as soon as any member is known locally
            Iterator iter = members.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                member = (DeviceItem) iter.next();
                // allOnline holds the result for the current member only, so one member found by
                // DeviceManager is enough to stop the loop.
                allOnline = DeviceManager.getInstance().getDeviceByUuid(member.uuid) != null;
                if (allOnline) {
                    isFinished = true;
                    break;
                }
            }
        } else {
            AppLogger.info("Device-Setting", FragMenuContentRT.LOG_TAG + " doCheckingGroup removeFromSlaveList:" + FragMenuContentRT.isRemoveFromSlaveList + ", onlineFromUPNP:" + FragMenuContentRT.isOnlineFromUpnp);
            // With both flags set, the slave is dropped from the group, and if DeviceManager no
            // longer knows it after the refresh, the first member is rebuilt as a standalone
            // master from its local deviceMap entry.
            if (FragMenuContentRT.isRemoveFromSlaveList && FragMenuContentRT.isOnlineFromUpnp) {
                DeviceGroupManager.getInstance().removeSlave(FragMenuContentRT.slaveUuid);
                DeviceManager.getInstance().refreshDevices();
                if (DeviceManager.getInstance().getDeviceByUuid(FragMenuContentRT.slaveUuid) == null) {
                    member = (DeviceItem) members.get(0);
                    DeviceItem foundLocal = DeviceManager.deviceMap.get(member.uuid);
                    if (foundLocal != null) {
                        member.IP = foundLocal.IP;
                        member.pendSlave = "master";
                        member.Router = "";
                        member.RouterAlias = "";
                        member.devStatus.setInternet(1);
                        member.IP = foundLocal.devStatus.apcli0;
                        member.devStatus.ssid = member.ssidName;
                        // Keys are stored with the "uuid:" prefix: "abc" becomes "uuid:abc", and a
                        // value that already has it is left as is.
                        if (!member.uuid.startsWith("uuid:")) member.uuid = "uuid:" + member.uuid;
                        DeviceManager.getInstance().putDevice(member.uuid, member);
                    }
                }
                DeviceManager.getInstance().notifyChanged();
                isFinished = true;
            } else {
                // Without both flags the check counts as finished once more than 5000 ms have
                // passed; a tick at 5200 ms sets it, and the done runnable then runs about ten
                // seconds later.
                if (System.currentTimeMillis() - startTime > 5000L) {
                    isFinished = true;
                }
                // Apart from the 5-second rule, on each tick a slave that the group manager still
                // resolves is turned into a master locally.
                DeviceItem resolved = DeviceGroupManager.getInstance().getDeviceByUuid(FragMenuContentRT.slaveUuid);
                if (resolved != null) {
                    AppLogger.info("Device-Setting", "本地解组，找到子设备，本地更改为主设备");
                    resolved.pendSlave = "master";
                    resolved.Router = "";
                    resolved.RouterAlias = "";
                    resolved.devStatus.setInternet(1);
                    resolved.devStatus.ssid = resolved.ssidName;
                    if (!resolved.uuid.startsWith("uuid:")) resolved.uuid = "uuid:" + resolved.uuid;
                    DeviceManager.getInstance().putDevice(resolved.uuid, resolved);
                    DeviceGroupManager.getInstance().removeSlave(FragMenuContentRT.slaveUuid);
                }
            }
        }
        // If isDelayScheduled is already true, this tick neither cancels the timer nor posts, so
        // polling goes on until the 50-second branch.
        if (isFinished && !fragment.isDelayScheduled) {
            fragment.isDelayScheduled = true;
            timer.cancel();
            fragment.uiHandler.postDelayed(new GroupCheckDoneRunnable(this), 10000L);
        }
        DeviceManager.getInstance().notifyChanged();
        long endTime = System.currentTimeMillis();
        System.out.println("实际耗时(ms) " + (endTime - now));
    }
}
