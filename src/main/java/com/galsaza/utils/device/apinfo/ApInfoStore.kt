package com.galsaza.utils.device.apinfo

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model.APItemInfo

/**
 * The home networks a speaker was set up on over Bluetooth, with their passwords, kept on the
 * phone by network name: the next setup on the same network can go straight to connecting.
 */
object ApInfoStore {

    private fun prefs() = WAApplication.appInstance.getSharedPreferences("ble_ap_info", Context.MODE_PRIVATE)

    fun saveApInfo(info: APItemInfo) {
        prefs().edit().putString(info.apItem.displaySSID, GsonUtils.toJson(info)).apply()
    }

    fun removeApInfo(ssid: String?) {
        prefs().edit().remove(ssid).apply()
    }

    @JvmStatic
    fun findBySsid(ssid: String?): APItemInfo? {
        val json = prefs().getString(ssid, null) ?: return null
        return GsonUtils.fromJson(json, APItemInfo::class.java)
    }
}
