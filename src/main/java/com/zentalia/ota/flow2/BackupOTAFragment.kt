package com.zentalia.ota.flow2

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsaza.model.DeviceItem
import com.galsaza.utils.ota.OTAViewModel
import com.zentalia.ota.view.OTATimeoutFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The upgrade page of the backup-image flow: OTAViewModel fetches the device's backup image from
 * the firmware cloud, sends it to the device, follows the burn and waits for the reboot; this page
 * shows each step. A failure opens OTA2FailedFragment, a reboot that never ends the timeout page.
 */
class BackupOTAFragment : OTA2Fragment() {

    override fun startUpgrade(device: DeviceItem) {
        val model = ViewModelProvider(this).get(OTAViewModel::class.java)
        var finished = false
        model.viewModelScope.launch(Dispatchers.Main) {
            model.statusFlow.collect { status ->
                if (finished) return@collect
                finished = status.step == 9 || status.timeOut || status.percent >= 100
                when {
                    status.step == 9 -> showFailed(0)
                    status.timeOut -> replaceFragment(OTATimeoutFragment(), false)
                    status.percent >= 100 -> showDone()
                    status.step >= 4 -> {
                        showState(6)
                        showProgress(status.percent)
                    }
                    status.step == 3 -> {
                        showState(3)
                        showProgress(status.upgradeProgress)
                    }
                    else -> {
                        showState(1)
                        showProgress(status.progress)
                    }
                }
            }
        }
        model.startUpdate(device)
    }
}
