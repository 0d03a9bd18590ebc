/*
 * Supplies localized security labels, loaded lazily from SkinResources, and maps the labels used
 * in the list to protocol names.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel

import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import com.zalsabex.SkinResources

object AuthKey {
    val none by lazy {
        SkinResources.getString("newadddevice_None")
    }
    val wep by lazy {
        SkinResources.getString("newadddevice_WEP")
    }
    val wpa by lazy {
        SkinResources.getString("newadddevice_WPA")
    }
    val wpa2 by lazy {
        SkinResources.getString("newadddevice_WPA_2")
    }
    val wpa3 by lazy {
        SkinResources.getString("WPA3")
    }

    /**
     * Reading authNames forces the four lazy labels. wpa3 has no entry in the map, so looking up
     * its text finds nothing.
     */
    val authNames: ArrayMap<String, String> = arrayMapOf(
        none to "OPEN",
        wep to "WEP",
        wpa to "WPAPSK",
        wpa2 to "WPA2PSK",
    )
}
