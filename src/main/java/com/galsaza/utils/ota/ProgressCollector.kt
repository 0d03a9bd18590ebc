/*
 * Maps each progress value onto the model's shared status: negatives set step 5, while 100 or more
 * set step 4 and start the reboot wait.
 */
package com.galsaza.utils.ota

import kotlinx.coroutines.flow.FlowCollector

class ProgressCollector(private val model: OTAViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value < 0) {
            model.otaStatus.step = 5
        } else if (value >= 100) {
            model.otaStatus.step = 4
            // 进入查询设备上线
            model.waitDeviceReboot()
        }
        // Clamping happens after the step is chosen, so -3 is stored as 0 and 120 as 100.
        val percent = value.coerceAtLeast(0).coerceAtMost(100)
        model.otaStatus.upgradeProgress = percent
        model.statusFlow.emit(model.otaStatus)
    }
}
