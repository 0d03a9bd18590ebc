package com.galsaza.view.pagesmsccontent.easylink.hiddenssid.utils

/**
 * The network name a hidden-network form starts with: the phone's home network, remembered by the
 * hotspot setup's first page before the phone leaves it for the speaker's hotspot.
 */
object SsidGenerator {
    private var phoneSsid: String = ""

    @JvmStatic
    fun setPhoneSsid(ssid: String?) {
        phoneSsid = ssid ?: ""
    }

    @JvmStatic
    fun generateSsid(): String = phoneSsid
}
