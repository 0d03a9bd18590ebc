/*
 * Reads the phone's Wi-Fi state (SSID, BSSID, active network type) and decides whether the Wi-Fi
 * gateway is one of the devices known to DeviceManager. isZentaliaAp first requires
 * isGatewayReachable, then matches the gateway address against each device's IP. It stores a match
 * in connectedDevice, shared state that later callers read.
 */
package com.galsaza.utils

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.galsaza.action.log.AppLogger
import com.galsaza.model.DeviceItem
import com.galsaza.service.DeviceManager

object WiFiUtils {

    @JvmStatic
    val currentSsid: String
        get() = if (Build.VERSION.SDK_INT <= 28) {
            getSsidFromConfiguredNetworks()
        } else {
            NetworkUtils.getSSID()
        }

    @JvmStatic
    val bssid: String
        get() = wifiManager.connectionInfo?.bssid ?: ""

    val wifiManager: WifiManager by lazy {
        Utils.getApp().applicationContext.getSystemService(android.content.Context.WIFI_SERVICE) as WifiManager
    }

    private fun getSsidFromConfiguredNetworks(): String {
        val connectionInfo = wifiManager.connectionInfo
        // No configured network with the current networkId gives an empty string.
        var cars = wifiManager.configuredNetworks.firstOrNull {
            it.networkId == connectionInfo.networkId
        }?.SSID ?: ""
        // Strip the surrounding quotes of the configured SSID
        if (cars.length > 2 && cars.first() == '"' && cars.last() == '"') {
            // Length above two leaves a bare pair of quotes untouched; a quoted Home becomes Home.
            cars = cars.substring(1, cars.length - 1)
        }
        return cars
    }

    /**
     * Assigned only by isZentaliaAp on a match and never cleared on a miss, so it keeps the last
     * matched device.
     */
    var connectedDevice: DeviceItem? = null
        private set

    fun getActiveNetworkType(): String {
        val cm = Utils.getApp().getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netinfo: NetworkInfo? = cm.activeNetworkInfo

        // Empty string when there is no active network.
        return netinfo?.typeName ?: ""
    }

    // True when the gateway of the current network is one of the known devices
    fun isZentaliaAp(): Boolean {
        // Without Wi-Fi or a reachable gateway, no device lookup happens.
        if (!isGatewayReachable()) return false

        val gip = NetworkUtils.getGatewayByWifi()
        val devices = DeviceManager.getInstance().getDevices()
        val zentaliaDevice = devices.find {
            // The device's host (its address without a port) against NetworkUtils.getGatewayByWifi().
            it.IP?.substringBefore(':') == gip
        }

        // apply logs the outcome and still returns the same boolean.
        return (zentaliaDevice != null).apply {
            if (this) {
                connectedDevice = zentaliaDevice
                AppLogger.log("DirectConnect", "WiFiUtils:isZentaliaAp:deviceName=" + zentaliaDevice?.ssidName + ": phone direct connect")
            } else {
                AppLogger.log("DirectConnect", "WiFiUtils:isZentaliaAp:gatewayIp=" + gip + ",phoneSSID=" + currentSsid + ": phone not direct connect")
            }
        }
    }

    fun isGatewayReachable(): Boolean {
        val isWifi = NetworkUtils.isWifiConnected()
        // Returns false at once when Wi-Fi is off, skipping the gateway lookup.
        if(!isWifi) return isWifi
        val gip = NetworkUtils.getGatewayByWifi()
        return org.teleal.cling.protocol.l.b().c(gip)
    }
}
