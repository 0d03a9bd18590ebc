/*
 * Drives a firmware update for one device and reports each stage through statusFlow, which always
 * carries the same mutable otaStatus object. startUpdate checks for firmware, downloads the first
 * image into the app cache, waits on the device, then uploads the file. Download progress fills
 * 0–30 of otaStatus.progress and upload fills 30–100. When the upload reaches 100, the device's
 * own update percent is polled and handed to UploadPercentCollector, which calls waitDeviceReboot
 * at 100. That periodic job counts ticks, raises otaStatus.percent and, from the 20th tick, looks
 * the device up again until it reports done or the count passes 70.
 */
package com.galsaza.utils.ota

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.zentalia.ota.model.OtaStatus
import com.rxjava.rxlife.ScopeViewModel
import com.rxjava.rxlife.life
import com.galsaza.action.log.LogHelper
import com.galsaza.model.DeviceItem
import com.galsaza.service.DeviceManager
import com.galsaza.utils.cloudRequest.model.CheckFWResp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import rxhttp.toDownload
import rxhttp.tryAwait

class OTAViewModel(application: Application) : ScopeViewModel(application) {

    var deviceItem: DeviceItem? = null

    val downloadFlow = MutableSharedFlow<Int>()
    val updateFlow = MutableSharedFlow<Int>()
    val statusFlow = MutableSharedFlow<OtaStatus>()
    var otaStatus = OtaStatus()

    /**
     * Guards startGetUpdatePercent so that polling starts once per upload; it is reset to false at
     * the start of each upload.
     */
    var startGetUpdatePercent = false

    /**
     * Counts ticks that pass the filter in waitDeviceReboot and is never reset, so the percent and
     * the timeout follow the total count.
     */
    private var timer = 0
    var intervalJob: Job? = null
    /**
     * Set once and never cleared, so waitDeviceReboot starts its job at most once per ViewModel.
     */
    private var waitingReboot = false


    private fun uploadFileToDevice(ip: String, file: File) {
        startGetUpdatePercent = false
        var preUploadProgress = 0
        val observable = BackupOTA
            .uploadImage(ip, file)
            .upload {
                val uploadProgress = it.progress
                // Reports only at 100 or after a rise of at least 5 points, so the sequence 0, 3,
                // 5, 10 reports 5 and 10 and drops 3.
                if (uploadProgress == 100 || uploadProgress - preUploadProgress >= 5) {
                    preUploadProgress = uploadProgress
                    LogHelper.ActionLogger.info("OTA", "OTAViewModel:rxUploadFile:progress=$uploadProgress")
                    emitUploadProgress(uploadProgress)
                }
            }
            .asString()
        observable.life(this)
            .subscribe(UploadResultConsumer, UploadErrorConsumer)
    }

    private fun emitUploadProgress(uploadProgress: Int) {

        // Maps upload 0–100 onto 30–100: 50 gives 35 + 30 = 65, and 100 gives 100.
        otaStatus.progress = (uploadProgress * 0.7).toInt() + 30
        val startPolling = uploadProgress >= 100 && !startGetUpdatePercent
        if (startPolling) startGetUpdatePercent = true
        // The upload callback is not a suspending context, so the emit runs in a new coroutine.
        viewModelScope.launch(Dispatchers.Default) {
            statusFlow.emit(otaStatus)
            if (startPolling) {
                startGetUpdatePercent()
            }
        }
    }

    private suspend fun downloadFile(
        file: File,
        domain: String,
        img: CheckFWResp.Result.Img
    ) {
        var preDownloadProgress = 0

        val downloaded = BackupOTA
            .downloadImage(domain, img)
            .toDownload(file.absolutePath) { progress ->
                val downloadProgress = progress.progress
                if (downloadProgress == 100 || downloadProgress - preDownloadProgress >= 5) {
                    preDownloadProgress = downloadProgress
                    LogHelper.ActionLogger.info(
                        "OTA",
                        "OTAViewModel:downloadImage:progress=$downloadProgress"
                    )

                    // Download fills the first 30 points: 50 gives 15, and 100 gives 30.
                    otaStatus.progress = (downloadProgress * 0.3).toInt()
                    statusFlow.emit(otaStatus)

                }
            }
            .tryAwait()
        if (downloaded == null) {
            file.delete()
        }

    }

    private suspend fun emitFail() {
        // Step 9 marks failure; every caller returns right after it.
        otaStatus.step = 9
        statusFlow.emit(otaStatus)
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        val dirPath = dir.canonicalPath
        val filePath = file.canonicalPath
        // Appending the separator rejects sibling paths that share the prefix, and also a blank
        // filename, whose canonical path equals the directory itself.
        return filePath.startsWith(dirPath + File.separator)
    }

    fun interval(initialDelay: Long, period: Long = 0L): Flow<Unit> {
        return flow {
            delay(initialDelay)
            // Never completes on its own, so the collecting job must be cancelled to stop it.
            while (true) {
                emit(Unit)
                delay(period)
            }
        }
    }

    fun startUpdate(deviceItem: DeviceItem) {
        this.deviceItem = deviceItem
        val ip = deviceItem.IP

        viewModelScope.launch(Dispatchers.Default) {
            otaStatus.step = 1
            statusFlow.emit(otaStatus)

            val result = BackupOTA.getDownloadUrl(deviceItem)
            // An empty image list is treated like a missing one.
            val img = result?.imgList?.takeIf { it.isNotEmpty() }
            if (result == null || img == null) {
                emitFail()
                return@launch
            }
            // Only the first image is used.
            val url = img[0]!!
            val domain = result.domain ?: ""
            val filename = url.fileName ?: ""

            val cacheDir = Utils.getApp().cacheDir
            // The filename comes from the firmware check result, so the resolved path is checked
            // to stay inside cacheDir before anything is written.
            val file = File(cacheDir, filename)
            if (!isInsideDir(cacheDir, file)) {
                emitFail()
                return@launch
            }
            file.delete()
            downloadFile(file, domain, url)

            // Download errors are not thrown here; success is judged only by whether the file now
            // exists.
            if (!file.exists()) {
                emitFail()
                return@launch
            }

            // Both waits complete, in this order, before the upload begins.
            BackupOTA.getMvKillProcess(ip)
            BackupOTA.notifyUpgradeType(ip)
            uploadFileToDevice(ip, file)
        }
    }

    fun getUpdatePercent(ip: String): Flow<Int> = flow {
        var percent = -1
        while (true) {
            // Polls every 5 s until it reads a value of 100 or more. No answer or no number (-1)
            // means the device has gone to restart, so the reboot wait takes over from here.
            delay(5000)
            val percent2 = BackupOTA.getUpdatePercent(ip).trim().toIntOrNull() ?: -1
            if (percent2 == -1) {
                waitDeviceReboot()
                break
            }
            // An unchanged reading adds a further 1 s, making 6 s until the next poll.
            if (percent2 == percent) {
                delay(1000)
            }
            percent = percent2
            emit(percent2)
            // Negative values other than -1 are emitted, and the loop continues after them.
            if (percent2 >= 100) {
                break
            }
        }
    }

    private suspend fun startGetUpdatePercent() {
        startGetUpdatePercent = true
        otaStatus.step = 3
        statusFlow.emit(otaStatus)

        val ip = deviceItem?.IP ?: ""
        // Suspends until the polling flow ends at 100 or the device stops answering.
        getUpdatePercent(ip)
            .collect(UploadPercentCollector(this))
    }

    fun waitDeviceReboot() {
        if (waitingReboot) return
        waitingReboot = true

        otaStatus.step = 6

        // The first tick comes after 2 s and the rest every 5 s; ticks that fail AppUtils.i() are
        // not counted.
        intervalJob = interval(2000, 5 * 1000).filter { AppUtils.isAppForeground() }.onEach {
            timer++
            if (timer > 70) {
                LogHelper.ActionLogger.warn(
                    "OTA",
                    ":rebootDevice: timeout"
                )
                otaStatus.timeOut = true
                statusFlow.emit(otaStatus)
                intervalJob?.cancel()
                return@onEach
            }

            // Sixty ticks map to 100, capped at 99 until the device is found, so tick 30 gives 50.
            val progress = (timer * 100 / 60f).toInt()
            otaStatus.percent = progress.coerceAtMost(99)
            statusFlow.emit(otaStatus)

            // Ticks 1 to 19 only advance the percent; device lookups begin at tick 20.
            if (timer < 20) return@onEach
            findDeviceOnline()
        }
            .launchIn(viewModelScope)
    }

    suspend fun findDeviceOnline() {
        val deviceName = deviceItem?.ssidName
        val findItem =
            DeviceManager.getInstance().getDeviceByUuid(deviceItem?.uuid) ?: DeviceManager.getInstance()
                .findByMac(deviceItem?.devStatus?.mac)
        if (findItem == null) {
            LogHelper.ActionLogger.info(
                "OTA",
                "OTAViewModel:waitDeviceReboot:deviceName=$deviceName: waiting online..."
            )
            // The device is not found yet, so the next tick tries again.
            return
        }
        LogHelper.ActionLogger.info(
            "OTA",
            "OTAViewModel:waitDeviceReboot:deviceName=$deviceName: find success"
        )

        val devStatus = findItem.devStatus
        // While isBuildBackup() is true, the job keeps ticking without reporting completion.
        if (devStatus.isBuildBackup()) return

        // 更新设备成功
        otaStatus.percent = 100
        statusFlow.emit(otaStatus)
        intervalJob?.cancel()
    }
}
