package com.zentalia.mrm

import com.galsaza.model.DeviceItem
import com.galsaza.service.DeviceGroupManager
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.utils.http.DataService
import com.galsaza.utils.http.ResponseData

/**
 * One step of a grouping run: a multiroom web command sent to one speaker. A reply of "OK" is a
 * success (the group bookkeeping is updated, then onSuccess); anything else calls onError once.
 */
abstract class MultiRoomTask(private val target: DeviceItem, private val command: String) {

    fun execute(onSuccess: () -> Unit, onError: (Exception) -> Unit) {
        DataService.getInstance(target).command(command, object : ResultCallback() {
            override fun onSuccess(result: Any?) {
                val body = (result as? ResponseData)?.body?.trim()
                if (body == "OK") {
                    done()
                    onSuccess()
                } else {
                    onError(Exception("$command: $body"))
                }
            }

            override fun onFailure(e: Exception) {
                onError(e)
            }
        })
    }

    protected abstract fun done()
}

/** The slave joins master's group (the slave is told master's address and uuid). */
open class AddDeviceTask(private val master: DeviceItem, private val slave: DeviceItem) :
    MultiRoomTask(slave, "multiroom:JoinGroup:IP=${master.IP}:uuid=${master.uuid}") {
    override fun done() {
        slave.Router = master.uuid
        DeviceGroupManager.getInstance().updateDevice(slave.uuid, slave)
    }
}

/** The master drops the slave from its group (by the slave's address). */
open class RemoveDeviceTask(master: DeviceItem, private val slave: DeviceItem) :
    MultiRoomTask(master, "multiroom:SlaveKickout:${slave.IP}") {
    override fun done() {
        slave.Router = ""
        slave.pendSlave = "master"
        DeviceGroupManager.getInstance().removeSlave(slave.uuid)
    }
}

/** A join of the newer multi-room protocol: the device asks to join master's group itself. */
class JoinTask(master: DeviceItem, device: DeviceItem) : AddDeviceTask(master, device)

/** A leave of the newer multi-room protocol: the device leaves its group itself. */
class ExitTask(master: DeviceItem, private val device: DeviceItem) : MultiRoomTask(device, "multiroom:LeaveGroup") {
    override fun done() {
        device.Router = ""
        device.pendSlave = "master"
        DeviceGroupManager.getInstance().removeSlave(device.uuid)
    }
}
