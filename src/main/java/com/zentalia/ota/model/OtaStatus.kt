package com.zentalia.ota.model

/**
 * Where a backup-image upgrade stands (OTAViewModel): step 1 fetching and sending the image, 3 the
 * device burning it, 4 burnt, 5 the device reporting an error, 6 waiting for its reboot, 9 failed.
 * progress is the transfer (download 0–30, upload 30–100), upgradeProgress the device's burn
 * percent, percent the reboot wait; timeOut is set when the device did not come back.
 */
class OtaStatus {
    var step = 0
    var progress = 0
    var upgradeProgress = 0
    var percent = 0
    var timeOut = false

    override fun toString(): String =
        "OtaStatus(step=$step, progress=$progress, upgradeProgress=$upgradeProgress, percent=$percent, timeOut=$timeOut)"
}
