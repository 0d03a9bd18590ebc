package com.galsaza.utils.device

import com.galsaza.action.log.firmware.DeviceInfoParam
import com.galsaza.service.DeviceManager

/** The speakers found, as where each is reached, for the feedback log. */
fun getDeviceList(callback: (List<DeviceInfoParam?>?) -> Unit) {
    callback(DeviceManager.getInstance().devices.map { device ->
        DeviceInfoParam().apply {
            IP = device.IP
            security = device.devStatus.security
        }
    })
}
