package com.galsaza.utils.device.setup

import android.content.Context
import com.galsaza.app.WAApplication
import com.galsaza.utils.device.apinfo.ApInfoStore
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model.APItemInfo

/**
 * What the Bluetooth setup keeps on the phone about a speaker's hardware: the audio output picked
 * during setup, and the home network saved for a speaker of the same kind (Google Cast or not).
 */
object HardwareModeHelper {

    private fun prefs() = WAApplication.appInstance.getSharedPreferences("hardware_mode", Context.MODE_PRIVATE)

    /** Keeps the output picked (its hardware key: "1" SPDIF, "2" line out, "3" coax). */
    fun saveOutputHardware(hardware: String) {
        prefs().edit().putString("output_hardware", hardware).apply()
    }

    /** The network saved under this name, if it was saved for a speaker of the same kind. */
    fun findApItemInfo(ssid: String?, isGoogle: Boolean): APItemInfo? =
        ApInfoStore.findBySsid(ssid)?.takeIf { it.isGoogle == isGoogle }
}
