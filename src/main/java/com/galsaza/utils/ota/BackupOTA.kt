/*
 * Runs a backup-firmware update for one device. It asks a cloud OTA service for a newer image,
 * builds the download and upload requests, and talks to the device over its local HTTP API. The
 * singleton keeps the current device in deviceItem. getDownloadUrl sets it, and checkFwVersion and
 * downloadImage read it, so getDownloadUrl must run first or the lateinit access throws. Cloud
 * bodies are AES-encrypted and Base64-encoded through CloudCipher. downloadImage and uploadImage
 * return requests that have not been sent, and the caller executes them.
 */
package com.galsaza.utils.ota

import com.blankj.utilcode.util.GsonUtils
import com.galsaza.action.log.AppLogger
import com.galsaza.model.DeviceItem
import com.galsaza.utils.cloudRequest.model.CheckFWResp
import com.galsaza.utils.cloudRequest.model.ImageBean
import com.galsaza.utils.cloudRequest.rxhttp.CloudCipher
import rxhttp.wrapper.entity.UpFile
import rxhttp.toStr
import rxhttp.tryAwait
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpFormParam
import rxhttp.wrapper.param.RxHttpNoBodyParam
import java.io.File

object BackupOTA {

    lateinit var deviceItem: DeviceItem

    suspend fun getDownloadUrl(deviceItem: DeviceItem): CheckFWResp.Result? {
        this.deviceItem = deviceItem
        val respJson = checkFwVersion()
        AppLogger.log("OTA", "getDownloadUrl:respJson=$respJson")
        val resp = GsonUtils.fromJson(respJson, CheckFWResp::class.java)
        AppLogger.log("OTA", "getDownloadUrl:resp=$resp")
        return resp?.result?.let {
            // Only the first entry counts, and only when its newOta is exactly "yes". An empty
            // list or any other flag gives null, and later entries are never checked.
            val newResult = if (it.isNotEmpty() && it[0]?.newOta == "yes") it[0] else null
            newResult
        }
    }

    /**
     * 查询升级进度
     */
    suspend fun getUpdatePercent(ip: String): String {
        val url = "http://$ip/httpapi.asp?command=getMvRomBurnPrecent"
        val request = RxHttp.get(url)
        // tryAwait yields null on failure, and orEmpty turns that into "", so a failed request and
        // an empty reply look the same to the caller.
        val result = request.toStr().tryAwait().orEmpty()
        AppLogger.log("OTA", "BackupOTA:getUpdatePercent: result=$result")
        return result
    }

    /**
     * 通知更新备份包
     */
    suspend fun notifyUpgradeType(ip: String) {
        AppLogger.log("OTA", "BackupOTA:notifyUpgradeType:ip=$ip")
        val url = "http://$ip/httpapi.asp?command=NotifyUpgradeType:firmware"
        val result = RxHttp.get(url).toStr().tryAwait()
        AppLogger.log("OTA", "BackupOTA:notifyUpgradeType:result=$result")
    }

    /**
     * 检测备份包版本
     */
    suspend fun checkFwVersion(): String {
        val status = deviceItem.devStatus
        val deviceUid = status.uuid

        val imgList = ArrayList<ImageBean>()
        val firmware = deviceItem.devStatus.firmware
        if (firmware?.isNotEmpty() == true) {
            imgList.add(ImageBean("audiopro", firmware))
        }

        val mcuVer = status.mcu_ver
        if (mcuVer?.isNotEmpty() == true) {
            imgList.add(ImageBean("mcu", mcuVer))
        }

        val isBuildBackup = if (status.isBuildBackup) 1 else 0
        // The first eight characters of the uuid become fwUid, so a uuid shorter than eight
        // characters throws StringIndexOutOfBoundsException here.
        val fwUid = deviceUid.substring(0, 8)
        val json = """
            [{
                "mcuName": "${deviceItem.project}",
                "fwUid": "$fwUid",
                "fwVersion": "$firmware",
                "deviceUid": "${deviceUid}",
                "macAddr": "00:00:5E:00:53:01",
                "isBackup": $isBuildBackup,
                "imgList": ${GsonUtils.toJson(imgList)}
            }]
        """.trimIndent().replace(Regex("\n"), "")
        val reqJson = CloudCipher.encryptBase64AES(json)

        val request = RxHttp.postBody("checkFwVersion").apply {
            this.setBody(reqJson)
            this.setDomainToOTAUrlIfAbsent()
        }
        // Both a failed request and a failed decryption end as "", so the parser in getDownloadUrl
        // gets an empty string.
        val body: String = request.toStr().tryAwait() ?: ""
        return try {
            CloudCipher.decryptBase64AES(body)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 下载对应版本的备份包
     */
    fun downloadImage(domain: String, img: CheckFWResp.Result.Img): RxHttpNoBodyParam {
        AppLogger.log("OTA", "BackupOTA:downloadImage:domain=${domain},fileName=${img.fileName}:downloadImage start +++")
        val fwUid = deviceItem.devStatus.uuid.substring(0, 8)
        val mcuName = deviceItem.project
        val url = "https:$domain${img.uri}"
        return RxHttp.get(url).apply {
            this.add("downloadCode", img.downloadCode)
            this.add("fwUid", fwUid)
            this.add("mcuName", mcuName)
        }
    }

    /**
     * 获取杀进程结果
     */
    suspend fun getMvKillProcess(ip: String) {
        val url = "http://$ip/goform/getMvKillProcess"
        val result: Any
        try {
            // Unlike the other calls, await throws on failure. The exception is logged and
            // swallowed, so the method simply returns.
            result = RxHttp.get(url).toStr().await()
        } catch (e: Exception) {
            AppLogger.log("OTA", "BackupOTA:getMvKillProcess:e=${e}")
            AppLogger.log("OTA", "BackupOTA:getMvKillProcess:result=${Unit}")
            return
        }
        AppLogger.log("OTA", "BackupOTA:getMvKillProcess:result=${result}")
    }

    /**
     * 上传image
     */
    fun uploadImage(ip: String, imageFile: File): RxHttpFormParam {
        AppLogger.log("OTA", "BackupOTA:uploadImage:imageFile=$imageFile:start uploadImage")
        val filePart = UpFile("file", imageFile)
        return RxHttp.postForm("http://$ip/cgi-bin/upload.cgi").apply {
            this.addFile(filePart)
            // 2 * 60 * 1000 = 120000 ms, which gives the connect, read and write phases two
            // minutes each for a large image.
            this.connectTimeout(2 * 60 * 1000)
            this.readTimeout(2 * 60 * 1000)
            this.writeTimeout(2 * 60 * 1000)
            // The file part goes out as a multipart/form-data body under the field name "file".
            this.setMultiForm()
        }
    }
}
