/*
 * Turns a user's selection of speakers into join and exit lists against a master's current
 * sub-devices, then runs add/remove or join/exit tasks and reports the outcome. setupMultiRoomMRM4
 * feeds validateAndGroup, which checks the input and device versions before handing off to
 * managerMRM4Protocol. setupMultiRoom feeds manageMultiRoom, which chooses the master by protocol.
 * Both paths end in executeMultiRoomTasks, which starts every task and calls back once all of them
 * have answered. The singleton's succeeded flag and startTime are reset at the start of each run
 * and read when the result goes to DeviceStatusReporter, so overlapping runs share them.
 */
package com.zentalia.mrm

import android.text.TextUtils
import com.stats.device.report.DeviceStatusReporter
import com.galsaza.action.log.AppLogger
import com.galsaza.model.DeviceItem
import com.galsaza.utils.uuid.UuidMatcher
import java.util.concurrent.atomic.AtomicInteger

object CompatibleMultiRoomManager {

    /**
     * Callback for setupMultiRoom, fired after the task run whatever its result.
     */
    interface CompletionListener {
        fun onCompleted()
    }

    /**
     * Reset to true at the start of each run and set false by a version mismatch or by any task
     * error. It becomes the 1 or 0 passed to the status report.
     */
    private var succeeded = true

    /**
     * Milliseconds at the start of the current run; each report sends now minus this value, cut to
     * Int, as the elapsed time.
     */
    private var startTime: Long = 0

    /**
     * Checks an MRM4 request before any task runs: a null master, or nothing to join and nothing
     * to exit, ends at once with statusFailed. startTime and succeeded are reset first, so even a
     * rejected call overwrites the previous run's values.
     */
    private fun validateAndGroup(master: DeviceItem?, joinList: ArrayList<DeviceItem>, exitList: ArrayList<DeviceItem>, onComplete: (String) -> Unit) {
        AppLogger.info("ZentaliaMRM", "MRM 开始组网")
        succeeded = true
        startTime = System.currentTimeMillis()
        master ?: run {
            AppLogger.info("ZentaliaMRM", "组网结束,主设备为空")
            onComplete.invoke(DeviceUtils.statusFailed())
            return
        }

        if (joinList.isEmpty() && exitList.isEmpty()) {
            AppLogger.info("ZentaliaMRM", "组网结束,加解组设备都为空")
            onComplete.invoke(DeviceUtils.statusFailed())
            return
        }

        AppLogger.info("ZentaliaMRM", "主音箱: ${master.Name}  ${getProtocolVersion(master)}  ${master.uuid}")
        for (subDevice in DeviceUtils.getSubDevices(master)) {
            AppLogger.info("ZentaliaMRM", "   子音箱: ${subDevice.Name}  ${getProtocolVersion(subDevice)}  ${subDevice.uuid}")
        }
        for (exitItem in exitList) {
            AppLogger.info("ZentaliaMRM", "解组: ${exitItem.Name}  ${getProtocolVersion(exitItem)}  ${exitItem.uuid}")
        }
        for (joinItem in joinList) {
            AppLogger.info("ZentaliaMRM", "加组: ${joinItem.Name}  ${getProtocolVersion(joinItem)}  ${joinItem.uuid}")
        }

        // Every joining device must carry the same devStatus.wmrm_version as the first one, and
        // TextUtils.equals treats two nulls as equal. With versions [x, x, y] the run ends with
        // statusVersionMismatch and a report, and no task starts.
        if (joinList.isNotEmpty()) {
            val firstVersion = joinList[0]
            val hasMismatch = joinList.any { !TextUtils.equals(it.devStatus.wmrm_version, firstVersion.devStatus.wmrm_version) }
            if (hasMismatch) {
                AppLogger.info("ZentaliaMRM", "组网结束,加组设备版本号不一致")
                onComplete.invoke(DeviceUtils.statusVersionMismatch())
                succeeded = false
                DeviceStatusReporter.getInstance().report(master, joinList, exitList, 0, 3, (System.currentTimeMillis() - startTime).toInt())
                return
            }
        }

        managerMRM4Protocol(master, joinList, exitList, onComplete)
    }

    /**
     * Builds the task list for the older path, where the device that ends up as master depends on
     * the protocol. Unlike validateAndGroup it has no null or version check, and an empty request
     * completes with 0 and sends no report.
     */
    private fun manageMultiRoom(master: DeviceItem, joinList: ArrayList<DeviceItem>, exitList: ArrayList<DeviceItem>, onComplete: (Int) -> Unit) {
        AppLogger.info("ZentaliaMRM", "开始组网")
        AppLogger.info("ZentaliaMRM", "主音箱: ${master.Name}  ${getProtocolVersion(master)}  ${master.uuid}")
        succeeded = true
        startTime = System.currentTimeMillis()

        val subDevices = DeviceUtils.getSubDevices(master)
        for (subDevice in subDevices) {
            AppLogger.info("ZentaliaMRM", "   子音箱: ${subDevice.Name}  ${getProtocolVersion(subDevice)}  ${subDevice.uuid}")
        }

        for (exitItem in exitList) {
            AppLogger.info("ZentaliaMRM", "解组: ${exitItem.Name}  ${getProtocolVersion(exitItem)}  ${exitItem.uuid}")
        }
        for (joinItem in joinList) {
            AppLogger.info("ZentaliaMRM", "加组: ${joinItem.Name}  ${getProtocolVersion(joinItem)}  ${joinItem.uuid}")
        }

        if (joinList.isEmpty() && exitList.isEmpty()) {
            AppLogger.info("ZentaliaMRM", "组网结束")
            onComplete.invoke(0)
            return
        }

        // An A98 master joined by a non-A98 device hands the group over to that device
        val otherProtocolItem = joinList.firstOrNull { !DeviceUtils.isA98(it) }
        if (DeviceUtils.isA98(master) && otherProtocolItem != null) {
            AppLogger.info("ZentaliaMRM", "主音箱由 ${master.Name} 变成 ${otherProtocolItem.Name}")
            // The new master is taken out of joinList so that no task adds it to itself. This
            // changes the caller's list, and the report later receives the list without it.
            joinList.remove(otherProtocolItem)

            // Example: A98 master M with subs S1 and S2, exit [S2], join [N, J] where N is
            // non-A98. The tasks are: remove S2 from M, add J to N, add S1 to N, then add M to N.
            val tasks = ArrayList<MultiRoomTask>()
            for (exitItem in exitList) {
                tasks.add(RemoveDeviceTask(master, exitItem))
            }
            for (joinItem in joinList) {
                tasks.add(AddDeviceTask(otherProtocolItem, joinItem))
            }

            val subDevicesToAdd = ArrayList<DeviceItem>()
            for (subDevice in subDevices) {
                val isInExitList = exitList.any { UuidMatcher.getInstance().matches(it.uuid, subDevice.uuid) }
                if (!isInExitList) {
                    subDevicesToAdd.add(subDevice)
                }
            }

            for (subDevice in subDevicesToAdd) {
                tasks.add(AddDeviceTask(otherProtocolItem, subDevice))
            }
            tasks.add(AddDeviceTask(otherProtocolItem, master))

            executeMultiRoomTasks(tasks) { result ->
                AppLogger.info("ZentaliaMRM", "组网结束")
                onComplete.invoke(result)
                DeviceStatusReporter.getInstance().report(master, joinList, exitList, if (succeeded) 1 else 0, 1, (System.currentTimeMillis() - getStartTime()).toInt())
            }
        } else if (DeviceUtils.isA98(master)) {
            val tasks = ArrayList<MultiRoomTask>()
            for (joinItem in joinList) {
                tasks.add(AddDeviceTask(master, joinItem))
            }
            for (exitItem in exitList) {
                tasks.add(RemoveDeviceTask(master, exitItem))
            }

            executeMultiRoomTasks(tasks) { result ->
                AppLogger.info("ZentaliaMRM", "组网结束 $result")
                onComplete.invoke(result)
                DeviceStatusReporter.getInstance().report(master, joinList, exitList, if (succeeded) 1 else 0, 1, (System.currentTimeMillis() - getStartTime()).toInt())
            }
        } else {
            val tasks = ArrayList<MultiRoomTask>()
            for (joinItem in joinList) {
                tasks.add(AddDeviceTask(master, joinItem))
            }
            for (exitItem in exitList) {
                tasks.add(RemoveDeviceTask(master, exitItem))
            }

            executeMultiRoomTasks(tasks) { result ->
                AppLogger.info("ZentaliaMRM", "组网结束 $result")
                onComplete.invoke(result)
                DeviceStatusReporter.getInstance().report(master, joinList, exitList, if (succeeded) 1 else 0, 1, (System.currentTimeMillis() - getStartTime()).toInt())
            }
        }
    }

    /**
     * Label used only in log lines; any device that is not A98 is logged as A31.
     */
    private fun getProtocolVersion(device: DeviceItem): String {
        return if (DeviceUtils.isA98(device)) "A98" else "A31"
    }

    /**
     * Compares devices by plain uuid equality, while setupMultiRoom uses UuidMatcher. The master
     * is dropped from the selection. Selected devices not among its sub-devices join, and
     * sub-devices not selected exit. Example: subs {A, B} and selection {master, B, C} give join
     * [C] and exit [A].
     */
    fun setupMultiRoomMRM4(current: DeviceItem, selectedList: List<DeviceItem>, listener: MultiRoomListener) {
        val tempSelectedList = ArrayList<DeviceItem>()
        for (device in selectedList) {
            if (device.uuid != current.uuid) {
                tempSelectedList.add(device)
            }
        }

        val joinList = ArrayList<DeviceItem>()
        val exitList = ArrayList<DeviceItem>()
        val subDevices = DeviceUtils.getSubDevices(current)

        for (tempDevice in tempSelectedList) {
            val exists = subDevices.any { it.uuid == tempDevice.uuid }
            if (!exists) {
                joinList.add(tempDevice)
            }
        }

        for (subDevice in subDevices) {
            val exists = tempSelectedList.any { it.uuid == subDevice.uuid }
            if (!exists) {
                exitList.add(subDevice)
            }
        }

        validateAndGroup(current, joinList, exitList) { status ->
            listener?.onStatus(status)
        }
    }

    /**
     * Read by the report callbacks to compute the elapsed time.
     */
    fun getStartTime(): Long {
        return startTime
    }

    /**
     * Each join device gets a JoinTask and each exit device an ExitTask against the same master.
     * The report is sent after the status callback.
     */
    fun managerMRM4Protocol(master: DeviceItem, joinList: ArrayList<DeviceItem>, exitList: ArrayList<DeviceItem>, onComplete: (String) -> Unit) {
        val tasks = ArrayList<MultiRoomTask>()
        for (joinDevice in joinList) {
            tasks.add(JoinTask(master, joinDevice))
        }
        for (exitDevice in exitList) {
            tasks.add(ExitTask(master, exitDevice))
        }

        runMultiRoomTasks(tasks) { result ->
            AppLogger.info("ZentaliaMRM", "组网结束")
            onComplete.invoke(DeviceUtils.statusSuccess())
            DeviceStatusReporter.getInstance().report(master, joinList, exitList, if (succeeded) 1 else 0, 1, (System.currentTimeMillis() - getStartTime()).toInt())
        }
    }

    /**
     * Same diff as setupMultiRoomMRM4, but uuids are matched through UuidMatcher. The listener
     * gets no result, only notice that the run has ended.
     */
    fun setupMultiRoom(current: DeviceItem, selectedList: List<DeviceItem>, listener: CompletionListener) {
        val tempSelectedList = ArrayList<DeviceItem>()
        for (device in selectedList) {
            if (device.uuid != current.uuid) {
                tempSelectedList.add(device)
            }
        }

        val joinList = ArrayList<DeviceItem>()
        val exitList = ArrayList<DeviceItem>()
        val subDevices = DeviceUtils.getSubDevices(current)

        for (tempDevice in tempSelectedList) {
            val isMatch = subDevices.any { UuidMatcher.getInstance().matches(it.uuid, tempDevice.uuid) }
            if (!isMatch) {
                joinList.add(tempDevice)
            }
        }

        for (subDevice in subDevices) {
            val isMatch = tempSelectedList.any { UuidMatcher.getInstance().matches(it.uuid, subDevice.uuid) }
            if (!isMatch) {
                exitList.add(subDevice)
            }
        }

        manageMultiRoom(current, joinList, exitList) {
            listener.onCompleted()
        }
    }

    /**
     * Forwards to executeMultiRoomTasks unchanged.
     */
    private fun runMultiRoomTasks(tasks: List<MultiRoomTask>, onComplete: (Int) -> Unit) {
        executeMultiRoomTasks(tasks, onComplete)
    }

    /**
     * Starts every task in list order without waiting between them. It calls onComplete with the
     * success count once successes plus errors reach the task count. Example: three tasks with two
     * successes and one failure give onComplete(2) and succeeded false. An empty list completes at
     * once with 0.
     */
    private fun executeMultiRoomTasks(tasks: List<MultiRoomTask>, onComplete: (Int) -> Unit) {
        if (tasks.isEmpty()) {
            onComplete.invoke(0)
            return
        }

        val total = tasks.size
        val completedCount = AtomicInteger(0)
        val errorCount = AtomicInteger(0)

        for (task in tasks) {
            task.execute(
                { // onSuccess
                    // Each callback checks the combined total after its own increment, so the
                    // callback that brings the sum to total is the one that fires onComplete.
                    val current = completedCount.addAndGet(1)
                    if (current + errorCount.get() == total) {
                        onComplete.invoke(completedCount.get())
                    }
                },
                { error -> // onError
                    AppLogger.error("ZentaliaMRM", "组网失败 $error")
                    // A single failure marks the whole run unsuccessful in the report, while the
                    // other tasks keep going.
                    succeeded = false
                    val errorsSoFar = errorCount.addAndGet(1)
                    if (completedCount.get() + errorsSoFar == total) {
                        onComplete.invoke(completedCount.get())
                    }
                }
            )
        }
    }
}
