/*
 * Adapts an Int task-count callback into a status callback that logs the end and always passes
 * statusSuccess.
 */
package com.zentalia.mrm

import com.galsaza.action.log.AppLogger

internal class ManagerMRMProtocolA31Callback(private val onComplete: (String) -> Unit) : (Int) -> Unit {
    override fun invoke(result: Int) {
        AppLogger.info("ZentaliaMRM", "组网结束")
        onComplete.invoke(DeviceUtils.statusSuccess())
    }
}
