/*
 * Runs getDeviceList with the callback in a GlobalScope coroutine on the IO dispatcher, so the
 * caller returns at once.
 */
package com.galsaza.utils.device

import com.galsaza.action.log.firmware.DeviceInfoParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FeedbackUtil {

    fun requestDeviceList(callback: (List<DeviceInfoParam?>?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            getDeviceList(callback)
        }
    }
}
