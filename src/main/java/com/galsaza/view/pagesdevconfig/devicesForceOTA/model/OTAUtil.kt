package com.galsaza.view.pagesdevconfig.devicesForceOTA.model

import com.galsaza.model.DeviceItem
import com.galsaza.service.DeviceManager
import com.zalsabex.SkinResources

/** The speakers the forced upgrade covers: those found on the network that report a new version. */
object OTAUtil {

    fun getUpdateDevices(): MutableList<DeviceItem> =
        DeviceManager.getInstance().devices.filter { it.devStatus?.hasNewVersion() == true }.toMutableList()

    /** The version the speakers go to (the first one's). */
    fun getNewVersion(): String = getUpdateDevices().firstOrNull()?.devStatus?.NewVer ?: ""

    fun getUpdateTips(version: String): String =
        String.format(SkinResources.getString("devicelist_Speakers_need_an_update_to__s"), version)

    /** Every listed speaker waits at 0%. */
    fun prepareUpdate() {
        for (item in getUpdateDevices()) {
            item.updateInfo.state = 1
            item.updateInfo.progress = 0
        }
    }
}
