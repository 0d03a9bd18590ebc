package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils

/**
 * Bytes as the lower-case hex text the setup commands carry network names in.
 */
object HexUtils {
    @JvmStatic
    fun bytesToHex(bytes: ByteArray?): String {
        val sb = StringBuilder()
        bytes?.forEach { sb.append(String.format("%02x", it.toInt() and 0xff)) }
        return sb.toString()
    }
}
