/*
 * Serializable holder for one remote's HID fields; toString lays them out in braces with quoted
 * keys and unquoted values.
 */
package com.galsaza.view.pagesmsccontent.remote

import java.io.Serializable

class RemoteBleHIDStatus : Serializable {
    var uuid: String? = ""
    var status: String? = ""
    var error: Int = 0
    var name: String = ""
    var mac: String = ""
    var battery: Int = 0
    var ver: String = ""


    override fun toString(): String {
        return "{\"uuid\":$uuid, \"status\":$status, \"error\":$error," +
                "\"name\":$name,\"mac\":$mac,\"battery\":$battery," +
                "\"ver\":$ver}"

    }
}
