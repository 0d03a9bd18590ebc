/*
 * Maps each polled update percent onto otaStatus and re-emits it, handing off to the reboot wait
 * once the device reports 100.
 */
package com.galsaza.utils.ota

import kotlinx.coroutines.flow.FlowCollector

class UploadPercentCollector(private val viewModel: OTAViewModel) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        when {
            value < 0 -> viewModel.otaStatus.step = 5
            value >= 100 -> {
                viewModel.otaStatus.step = 4
                viewModel.waitDeviceReboot()
            }
            else -> {}
        }
        // The stored value is clamped to 0–100, so -3 is stored as 0 alongside step 5.
        viewModel.otaStatus.upgradeProgress = value.coerceAtLeast(0).coerceAtMost(100)
        viewModel.statusFlow.emit(viewModel.otaStatus)
    }
}
