/*
 * Puts devices into a multiroom group. From the caller's list it keeps the checked devices and
 * chooses one as master. It then sends every other checked device a JoinGroup request aimed at
 * that master and makes unchecked members leave. Each request goes through DataService. When a
 * reply arrives, a JoinGroupPoller or LeaveGroupPoller thread confirms the change by polling
 * device status until the status matches or GROUP_TIMEOUT passes. The callbacks of one batch share
 * instance counters and a failure flag: the caller gets success after the last device answers with
 * no failure, or failure on the first error. Because the manager is one shared instance, those
 * counters belong to whichever batch started last.
 */
package com.galsaza.action.group;

import android.text.TextUtils;

import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.callback.ResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LPMultiroomManager implements Serializable {

    private static final String TAG = "LPMultiroomManager";
    /**
     * Created eagerly and returned by getInstance; the constructor is private, so every caller
     * shares the batch counters below.
     */
    private static final LPMultiroomManager instance = new LPMultiroomManager();
    private String version = "1.0.0";
    /**
     * Holds the most recently started poller thread; each checkout call overwrites it.
     */
    Thread checkThread;
    /**
     * Milliseconds that both poller classes keep polling before they report "time out" (10 000).
     */
    static long GROUP_TIMEOUT = 10 * 1000;

    private LPMultiroomManager() {
    }

    public static LPMultiroomManager getInstance() {
        return instance;
    }

    public String getVersion() {
        return version;
    }

    /**
     * 调用入口
     *
     * @param deviceList
     * @param completionHandler
     */
    public void deviceMultiroomWithDeviceList(List<DeviceItem> deviceList, GroupOperationCallback completionHandler) {
        // A null or empty list is reported to the handler as a failure rather than ignored.
        if (deviceList == null || deviceList.size() == 0) {
            AppLogger.log("MUZO-UI", "LPMultiroomManager 没有传入设备");
            if (completionHandler != null) {
                completionHandler.onFailure(new Exception("no select device"));
            }
            return;
        }
        // Only devices whose devStatus.bChecked is set take part in grouping.
        List<DeviceItem> selectGroupDevices = getCheckedDevices(deviceList);
        if (selectGroupDevices == null || selectGroupDevices.size() == 0) {
            AppLogger.log("MUZO-UI", "LPMultiroomManager 没有选择加组的设备");
            // With nothing checked, the call becomes an ungroup. Every master in the list has all
            // of its DeviceGroupManager members made to leave. If there are no members at all,
            // success is reported at once.
            List<DeviceItem> allSlaveDevices = new ArrayList<>();
            for (DeviceItem item : deviceList) {
                if (item.pendSlave.equals("master")) {
                    // Passing null as the selected list makes the helper return every member of
                    // this master.
                    List<DeviceItem> slaveDevices = privateGetUnSelectSlaveDevices(item, null);
                    if (slaveDevices != null) allSlaveDevices.addAll(slaveDevices);
                }
            }
            //主设备断开所有子设备
            if (allSlaveDevices.size() > 0) {
                privateLeaveSlaveDevice(allSlaveDevices, completionHandler);
            } else if (completionHandler != null) {
                completionHandler.onSuccess("leave group success");
            }
            return;
        }
        // Each checked device becomes a candidate that remembers its position in
        // selectGroupDevices, so the winner can be mapped back after sorting reorders the list.
        int groupCnt = selectGroupDevices.size();
        List<GroupCandidate> candidates = new ArrayList<>();
        for (int i = 0; i < groupCnt; ++i) {
            DeviceItem deviceItem = selectGroupDevices.get(i);
            GroupCandidate candidate = new GroupCandidate();
            candidate.hardware = deviceItem.devStatus.hardware;
            candidate.ssid = deviceItem.devStatus.ssid;
            // A device that is currently a slave scores zero. Any other device scores the number
            // of members DeviceGroupManager lists for its uuid.
            if (deviceItem.pendSlave.equals("slave")) {
                candidate.slaveCount = 0;
            } else {
                List<DeviceItem> lists = DeviceGroupManager.getInstance().getGroupMembers(deviceItem.devStatus.uuid);
                if (lists == null || lists.size() == 0) {
                    candidate.slaveCount = 0;
                } else {
                    candidate.slaveCount = lists.size();
                }
            }
            candidate.index = i;
            candidates.add(candidate);
        }
        candidates = sortCandidates(candidates);
        int tmpCnt = 0;
        int selectIndex = -1;
        // Keeps the first sorted candidate and switches only to a later one with strictly more
        // slaves whose hardware is neither A28 nor A31. Example: inputs A(A31, 3) at index 0, B(1)
        // at index 1 and C(2) at index 2 sort to [C, B, A]. C is taken first, B's 1 is not more
        // than 2, and A's 3 is skipped for its hardware, so selectIndex becomes 2.
        for (int i = 0; i < candidates.size(); ++i) {
            GroupCandidate candidate = candidates.get(i);
            int t = candidate.slaveCount;
            AppLogger.log("MUZO-UI", "LPMultiroomManager 每项组网配置参数 " + "名称: " + candidate.ssid + ", " + "index: " + candidate.index + ", " + "slave count: " + t);

            if (i == 0) {
                tmpCnt = t;
                selectIndex = candidate.index;
            } else {
                if (tmpCnt < t) {
                    if (TextUtils.equals(candidate.hardware, "A28") || TextUtils.equals(candidate.hardware, "A31")) {
                        continue;
                    } else {
                        tmpCnt = t;
                        selectIndex = candidate.index;
                    }
                }
            }
        }

        // Checks selectIndex against the checked list before using it; an out-of-range value is
        // reported as "other errors -1003".
        if (selectIndex < 0 || selectIndex >= selectGroupDevices.size()) {
            AppLogger.log("MUZO-UI", "LPMultiroomManager 选择设备异常.");
            if (completionHandler != null) {
                completionHandler.onFailure(new Exception("other errors -1003"));
            }
            return;
        }
        DeviceItem masterDevice = selectGroupDevices.get(selectIndex);
        AppLogger.log("MUZO-UI", "LPMultiroomManager 最终选择的主设备名称: " + masterDevice.devStatus.ssid);
        AppLogger.log("MUZO-UI", "LPMultiroomManager 开始加解组操作+++");
        // A device that is already a master keeps its members and gains the others. A chosen slave
        // must first leave its old group, which privateOperateSlaveDevice does before any joins.
        if (masterDevice.pendSlave.equals("master")) {
            AppLogger.log("MUZO-UI", "LPMultiroomManager 当前设备是主设备: " + masterDevice.ssidName);
            privateOperateMasterDevice(masterDevice, selectGroupDevices, completionHandler);
        } else {
            AppLogger.log("MUZO-UI", "LPMultiroomManager 当前设备是子设备，先解组: " + masterDevice.ssidName);
            privateOperateSlaveDevice(masterDevice, selectGroupDevices, completionHandler);
        }
    }

    // slave设备的组网处理
    private void privateOperateSlaveDevice(final DeviceItem masterDevice, List<DeviceItem> deviceList, final GroupOperationCallback completionHandler) {
        final int cnt = deviceList.size();
        final List<DeviceItem> selectGroupDevices = new ArrayList<>();
        for (int i = 0; i < cnt; ++i) {
            DeviceItem slaveDevice = deviceList.get(i);
            // Every checked device except the chosen one, matched by uuid, will join the chosen
            // device.
            if (!masterDevice.uuid.equals(slaveDevice.uuid)) {
                selectGroupDevices.add(deviceList.get(i));
            }
        }

        // Joins start only inside this leave callback, after the chosen device has confirmed it
        // left or was already at group 0.
        deviceLeaveGroup(masterDevice, new GroupOperationCallback() {
            @Override
            public void onSuccess(String result) {
                AppLogger.log("MUZO-UI", "LPMultiroomManager 当前设备是子设备，解组成功: " + masterDevice.devStatus.ssid);
                // deviceJoinGroup refuses a target whose group is above zero, so the new master's
                // state is reset locally and re-registered before the joins start.
                masterDevice.devStatus.group = 0;
                masterDevice.Router = "";
                masterDevice.devStatus.master_uuid = "";
                masterDevice.pendSlave = "master"; //加组之前改变pendslave
                DeviceGroupManager.getInstance().removeSlave(masterDevice.uuid);
                DeviceManager.getInstance().putDevice(masterDevice.uuid, masterDevice);
                // When the chosen device was the only one checked, leaving its old group is the
                // whole job, and success is reported.
                if (selectGroupDevices.size() == 0) {
                    if (completionHandler != null)
                        completionHandler.onSuccess("add group devices is empty");
                    return;
                }
                privateAddGroupDevices(masterDevice, selectGroupDevices, completionHandler);
            }

            @Override
            public void onFailure(Exception exception) {
                AppLogger.log("MUZO-UI", "LPMultiroomManager 当前设备是子设备，解组失败: " + masterDevice.ssidName + " failed: " + exception.getLocalizedMessage());
                if (completionHandler != null) {
                    completionHandler.onFailure(new Exception("slave device change master failed -1000. " + exception.getLocalizedMessage()));
                }
            }
        });
    }


    /**
     * State shared by the callbacks of the current join batch: how many requests were sent, how
     * many replies have come back, and whether a failure was already reported. Each new batch
     * resets all three.
     */
    private int joinGroupCount = 0;
    private int joinGroupIndex = 0;
    private boolean isJoinGroupFailed = false;

    /**
     * 加组
     *
     * @param masterDevice      主设备
     * @param deviceList        子设备集合
     * @param completionHandler
     */
    private void privateAddGroupDevices(DeviceItem masterDevice, List<DeviceItem> deviceList, GroupOperationCallback completionHandler) {
        if (deviceList != null && deviceList.size() > 0) {
            joinGroupCount = deviceList.size();
            joinGroupIndex = 0;
            isJoinGroupFailed = false;
            // All join requests are sent at once without waiting for one another, so replies reach
            // the callbacks in any order.
            for (int i = 0, cnt = deviceList.size(); i < cnt; i++) {
                deviceJoinGroup(deviceList.get(i), masterDevice, new GroupOperationCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Every reply, success or failure, advances the index. Example with 3
                        // devices: the first two successes return at 1<3 and 2<3, and the third
                        // reaches 3 and reports success with its own result. Once a failure has
                        // been reported, later successes are only logged.
                        joinGroupIndex++;
                        if (isJoinGroupFailed) {
                            AppLogger.log("MUZO-UI", "LPMultiroomManager deviceJoinGroup success isJoinGroupFailed : " + result);
                            return;
                        } else {
                            AppLogger.log("MUZO-UI", "LPMultiroomManager deviceJoinGroup success joinGroupIndex = " + joinGroupIndex + " , joinGroupCount= " + joinGroupCount);
                        }
                        if (joinGroupIndex < joinGroupCount) {
                            return;
                        }
                        if (completionHandler != null)
                            completionHandler.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        joinGroupIndex++;
                        if (isJoinGroupFailed) {
                            AppLogger.log("MUZO-UI", "LPMultiroomManager deviceJoinGroup failed isJoinGroupFailed : " + exception.getLocalizedMessage());
                            return;
                        }
                        // The first failure is reported straight away, wrapped as "current device
                        // add group failed -1001."; later replies of either kind are only logged.
                        isJoinGroupFailed = true;
                        if (completionHandler != null) {
                            completionHandler.onFailure(new Exception("current device add group failed -1001." + exception.getLocalizedMessage()));
                        }
                    }
                });
            }
        } else {
            // An empty list is a failure here, while privateOperateMasterDevice and
            // privateOperateSlaveDevice report success for an empty list before calling this
            // method.
            if (completionHandler != null)
                completionHandler.onFailure(new Exception("add group devices is empty"));
        }
    }

    // master设备的组网处理
    private void privateOperateMasterDevice(DeviceItem masterDevice, List<DeviceItem> deviceList, GroupOperationCallback completionHandler) {

        int cnt = deviceList.size();
        List<DeviceItem> selectGroupDevices = new ArrayList<>();
        List<DeviceItem> unSelectGroupDevices = new ArrayList<>();

        // Sorts the other checked devices. Masters, and slaves whose master_uuid differs from this
        // master's uuid, are set to join. Slaves already under this master stay and are collected
        // as kept.
        for (int i = 0; i < cnt; ++i) {
            DeviceItem slaveDevice = deviceList.get(i);
            if (masterDevice.uuid.equals(slaveDevice.uuid)) {
                continue;
            }

            if (slaveDevice.pendSlave.equals("master")) {
                selectGroupDevices.add(slaveDevice);
                continue;
            } else {
                if (!slaveDevice.devStatus.master_uuid.equals(masterDevice.devStatus.uuid)) {
                    selectGroupDevices.add(slaveDevice);
                } else {
                    unSelectGroupDevices.add(slaveDevice);
                }
            }
        }

        // Current members of this master that were not kept are made to leave. No handler is
        // passed, so their outcome never reaches the caller, and the joins below start without
        // waiting for it.
        List<DeviceItem> unSelectSlaveDevices = privateGetUnSelectSlaveDevices(masterDevice, unSelectGroupDevices);
        if (unSelectSlaveDevices != null && unSelectSlaveDevices.size() > 0) {
            // 将取消点击的设备断开连接
            AppLogger.log("MUZO-UI", "LPMultiroomManager 有设备开始需要解组--");
            privateLeaveSlaveDevice(unSelectSlaveDevices, null);
        }
        // With nothing new to join, only the leaves above run, and the caller is told success.
        if (selectGroupDevices.size() == 0) {
            AppLogger.log("MUZO-UI", "LPMultiroomManager 当前要加组的设备为空");
            if (completionHandler != null)
                completionHandler.onSuccess("add group devices is empty");
            return;
        }
        privateAddGroupDevices(masterDevice, selectGroupDevices, completionHandler);

    }

    // 获取所有未选择的slave设备
    private List<DeviceItem> privateGetUnSelectSlaveDevices(DeviceItem masterDevice, List<DeviceItem> selectGroupDevices) {
        // Returns null when the master has no members. Returns every member when the selected list
        // is null or empty. Returns null when both lists have the same size, without comparing
        // uuids. Otherwise returns the members whose uuid is absent from the selected list.
        // Example: members [a, b, c] with selected [b] gives [a, c].
        List<DeviceItem> allSlaveDevices = DeviceGroupManager.getInstance().getGroupMembers(masterDevice.uuid);
        List<DeviceItem> unSelectSlaveDevices = new ArrayList<>();
        if (allSlaveDevices == null || allSlaveDevices.size() == 0) {
            return null;
        }
        if (selectGroupDevices == null || selectGroupDevices.size() == 0) {
            return allSlaveDevices;
        }
        if (selectGroupDevices.size() == allSlaveDevices.size()) {
            return null;
        }
        for (int i = 0; i < allSlaveDevices.size(); ++i) {
            DeviceItem deviceItem = allSlaveDevices.get(i);
            boolean isExist = false;
            for (int j = 0; j < selectGroupDevices.size(); ++j) {
                DeviceItem item = selectGroupDevices.get(j);
                if (deviceItem.uuid.equals(item.uuid)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                unSelectSlaveDevices.add(deviceItem);
        }
        return unSelectSlaveDevices;
    }

    /**
     * Counterparts of the join-batch fields for leave batches, reset by each call to
     * privateLeaveSlaveDevice.
     */
    int leaveGroupCount = 0;
    int leaveGroupIndex = 0;
    boolean leaveGroupFailed = false;

    // 将没有被选择的设备从组网中删除 (只有子设备才能被删除)
    private void privateLeaveSlaveDevice(List<DeviceItem> unSelectSlaveDevices, GroupOperationCallback completionHandler) {
        // An empty or null list is reported as the failure "slave devices empty".
        if (unSelectSlaveDevices == null || unSelectSlaveDevices.size() == 0) {
            if (completionHandler != null)
                completionHandler.onFailure(new Exception("slave devices empty"));
            return;
        }
        leaveGroupCount = unSelectSlaveDevices.size();
        leaveGroupIndex = 0;
        leaveGroupFailed = false;
        // All leave requests are sent at once. Each device's reply is tracked by the shared index,
        // as in the join batch.
        for (int i = 0; i < unSelectSlaveDevices.size(); ++i) {
            final DeviceItem slaveDevice = unSelectSlaveDevices.get(i);
            deviceLeaveGroup(slaveDevice, new GroupOperationCallback() {
                @Override
                public void onSuccess(String result) {
                    leaveGroupIndex++;
                    AppLogger.log("MUZO-UI", "LPMultiroomManager slaveDevice leave Group success: " + slaveDevice.ssidName);
                    if (leaveGroupFailed) {
                        AppLogger.log("MUZO-UI", "LPMultiroomManager deviceLeaveGroup success leaveGroupFailed : " + result);
                        return;
                    }
                    // After a confirmed leave, the device is marked locally as an ungrouped master
                    // and removed from its group. It is then stored in DeviceManager under its
                    // uuid, with "uuid:" prepended if the uuid lacks that prefix.
                    slaveDevice.devStatus.group = 0;
                    slaveDevice.Router = "";
                    slaveDevice.devStatus.master_uuid = "";
                    slaveDevice.pendSlave = "master";

                    DeviceGroupManager.getInstance().removeSlave(slaveDevice.uuid);
                    if (!slaveDevice.uuid.startsWith("uuid:")) slaveDevice.uuid = "uuid:" + slaveDevice.uuid;
                    DeviceManager.getInstance().putDevice(slaveDevice.uuid, slaveDevice);

                    // Success reaches the handler only from the reply that brings the index up to
                    // the count, and only if no failure came first.
                    if (leaveGroupIndex < leaveGroupCount) {
                        return;
                    }
                    if (completionHandler != null)
                        completionHandler.onSuccess(result);
                }

                @Override
                public void onFailure(Exception exception) {
                    leaveGroupIndex++;
                    AppLogger.log("MUZO-UI", "LPMultiroomManager slaveDevice leave Group failed: " + slaveDevice.ssidName);
                    if (leaveGroupFailed) {
                        AppLogger.log("MUZO-UI", "LPMultiroomManager slaveDevice leave Group failed leaveGroupFailed : " + exception.getLocalizedMessage());
                        return;
                    }
                    // The first failure is reported as "leave group failed -1002."; later replies
                    // of either kind are only logged.
                    leaveGroupFailed = true;
                    if (completionHandler != null) {
                        completionHandler.onFailure(new Exception("leave group failed -1002. " + exception.getLocalizedMessage()));
                    }

                }
            });
        }
    }

    /**
     * 从设备列表中区分被选择加组的设备
     *
     * @param deviceList
     * @return
     */
    private List<DeviceItem> getCheckedDevices(List<DeviceItem> deviceList) {
        // Returns an empty list, never null, when nothing is given or nothing is checked.
        List<DeviceItem> selectGroupDevices = new ArrayList<>();
        if (deviceList == null || deviceList.size() == 0)
            return selectGroupDevices;
        for (DeviceItem deviceItem : deviceList) {
            if (deviceItem.devStatus.bChecked) {
                selectGroupDevices.add(deviceItem);
            }
        }

        return selectGroupDevices;
    }

    /**
     * 加入组网
     *
     * @param source
     * @param target
     * @param completionHandler
     */
    private void deviceJoinGroup(final DeviceItem source, final DeviceItem target, final GroupOperationCallback completionHandler) {
        // The handler is called here without a null check, so callers must pass one.
        if (source == null || target == null) {
            completionHandler.onFailure(new Exception("source and target can not be null."));
            return;
        }
        // A target with no status, or with a group above zero, is refused with "target can not be
        // Master".
        if (target.devStatus == null || target.devStatus.group > 0) {
            completionHandler.onFailure(new Exception("target can not be Master"));
            return;
        }
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = source.IP;
        param.security = source.devStatus.security;
        // The request goes to the joining device (source) and names the target's IP and uuid as
        // the group to join.
        DataService dataService = DataService.getInstance(source);
        String targetIp = target.IP;
        String targetUuid = target.devStatus.uuid;
        String url = DataService.buildBaseUrl(param) + "multiroom:JoinGroup:IP=" + targetIp + ":uuid=" + targetUuid;
        AppLogger.log("MUZO-UI", "LPMultiroomManager masterDevice: " + target.ssidName + " slaveDevice: " + source.devStatus.ssid + "joinGroup url:" + url);
        dataService.request(url, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // A non-null reply only means the request was answered. The source is marked
                // locally as a slave of the target and both stores are updated, then
                // checkoutJoinResult polls until the device's own status confirms the join.
                if (result != null) {
                    source.devStatus.group = 1;
                    source.devStatus.master_uuid = target.devStatus.uuid;
                    source.Router = target.devStatus.uuid;
                    source.pendSlave = "slave";
                    DeviceManager.getInstance().refreshDevice(source.uuid);
                    DeviceGroupManager.getInstance().updateDevice(source.uuid, source);
                    checkoutJoinResult(source, target, completionHandler);
                } else {
                    Exception exception = new Exception("error response empty");
                    // A null reply is turned into a failure through this same callback's
                    // onFailure, which also forwards it to the handler.
                    onFailure(exception);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (completionHandler != null)
                    completionHandler.onFailure(e);
            }
        });
    }

    /**
     * 离开组网
     *
     * @param source
     * @param completionHandler
     */
    private void deviceLeaveGroup(final DeviceItem source, final GroupOperationCallback completionHandler) {
        if (source == null) {
            completionHandler.onFailure(new Exception("source and target can not be null."));
            return;
        }
        // A device with no status, or with group 0, is already outside any group, so success is
        // reported without sending a request.
        if (source.devStatus == null || source.devStatus.group == 0) {
            completionHandler.onSuccess("leave group success");
            return;
        }
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = source.IP;
        param.security = source.devStatus.security;
        DataService dataService = DataService.getInstance(source);
        // The LeaveGroup command is sent to the leaving device itself, with no target.
        String url = DataService.buildBaseUrl(param) + "multiroom:LeaveGroup";
        dataService.request(url, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // As with joins, a reply only starts checkoutLeaveResult, which waits for the
                // device to report group 0.
                if (result != null) {
                    checkoutLeaveResult(source, completionHandler);
                } else {
                    Exception exception = new Exception("err");
                    onFailure(exception);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (completionHandler != null)
                    completionHandler.onFailure(e);
            }
        });
    }

    //按硬件排序，硬件为A28/A31的排后面，同类按slave数量从多到少
    private List<GroupCandidate> sortCandidates(List<GroupCandidate> candidates) {
        // Insertion sort into a new list: each candidate goes before the first item it beats,
        // otherwise at the end. A candidate whose hardware is not A28 or A31 beats any A28 or A31
        // item and any item with fewer slaves. An A28 or A31 candidate beats only A28 or A31 items
        // with fewer slaves. Equal counts keep input order. Example: A(A31, 3), B(1), C(2) gives
        // [A], then [B, A] because B beats A's hardware, then [C, B, A] because 2 > 1.
        List<GroupCandidate> sortList = new ArrayList<>();
        for (int i = 0, m = candidates.size(); i < m; ++i) {
            GroupCandidate candidate = candidates.get(i);
            boolean didAdd = false;
            for (int j = 0, cnt = sortList.size(); j < cnt; ++j) {
                GroupCandidate item = sortList.get(j);
                if (TextUtils.equals(candidate.hardware, "A28") || TextUtils.equals(candidate.hardware, "A31")) {
                    if (TextUtils.equals(item.hardware, "A28") || TextUtils.equals(item.hardware, "A31")) {
                        if (candidate.slaveCount > item.slaveCount) {
                            didAdd = true;
                            sortList.add(j, candidate);
                            break;
                        }
                    }
                } else {
                    if (TextUtils.equals(item.hardware, "A28") || TextUtils.equals(item.hardware, "A31")) {
                        didAdd = true;
                        sortList.add(j, candidate);
                        break;
                    }
                    if (candidate.slaveCount > item.slaveCount) {
                        didAdd = true;
                        sortList.add(j, candidate);
                        break;
                    }
                }
            }
            if (!didAdd) {
                sortList.add(candidate);
            }
        }

        return sortList;
    }

    /**
     * Slave设备离开组网，每隔一秒轮训获取设备状态信息
     *
     * @param slaveDevice
     * @param completionHandler
     */
    private void checkoutLeaveResult(DeviceItem slaveDevice, GroupOperationCallback completionHandler) {
        if (slaveDevice == null) {
            completionHandler.onFailure(new Exception("source and target can not be null."));
            return;
        }
        // The start time is taken when the leave request is answered, so GROUP_TIMEOUT counts from
        // that moment.
        LeaveGroupPoller poller = new LeaveGroupPoller(this, slaveDevice, System.currentTimeMillis(), completionHandler);
        (checkThread = new Thread(poller)).start();
    }

    /**
     * Slave设备加入组网，每隔一秒轮训获取设备状态信息
     *
     * @param source
     * @param target
     * @param completionHandler
     */
    private void checkoutJoinResult(DeviceItem source, DeviceItem target, GroupOperationCallback completionHandler) {
        if (source == null || target == null) {
            completionHandler.onFailure(new Exception("source and target can not be null."));
            return;
        }

        // The start time is taken here, so the join timeout counts from the JoinGroup reply and
        // not from the original call.
        JoinGroupPoller poller = new JoinGroupPoller(this, source, System.currentTimeMillis(), completionHandler, target);
        (checkThread = new Thread(poller)).start();
    }

    public void deviceMultiroomWithSlaveDeviceList(List<DeviceItem> lists,
                                                   DeviceItem masterDevice,
                                                   GroupOperationCallback completionHandler) {
        // With no master, the given devices are made to leave their groups. Otherwise they join
        // masterDevice directly, skipping candidate selection. Each join is refused if
        // masterDevice's own status shows a group above zero.
        if (masterDevice == null) {
            privateLeaveSlaveDevice(lists, completionHandler);
        } else {
            privateAddGroupDevices(masterDevice, lists, completionHandler);
        }


    }

}
