/*
 * Pulls five device-description fields out of the routerResponse text with regexes and packages
 * them as a one-element JSON array, either as a Gson JsonArray or as a string built with org.json.
 * Both extractors read the shared routerResponse, so it must be set first; a null response or a
 * missing tag yields empty strings. isBTHubRouter also consults the current Wi-Fi SSID.
 */
package com.galsaza.utils.device

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object RouterInfo {
    /**
     * 路由器信息
     */
    var routerResponse: String? = ""
    fun getRouterInfoForObj(): Any {
        // 使用正则表达式匹配标签和对应的文本内容
        val manufacturerMatcher = Regex("(?<=<manufacturer>).*?(?=</manufacturer>)").find(routerResponse?: "")
        val manufacturerURLMatcher = Regex("(?<=<manufacturerURL>).*?(?=</manufacturerURL>)").find(routerResponse?: "")
        val modelDescriptionMatcher = Regex("(?<=<modelDescription>).*?(?=</modelDescription>)").find(routerResponse?: "")
        val modelNameMatcher = Regex("(?<=<modelName>).*?(?=</modelName>)").find(routerResponse?: "")
        val modelURLMatcher = Regex("(?<=<modelURL>).*?(?=</modelURL>)").find(routerResponse?: "")

        // 获取匹配到的文本内容
        val manufacturer = manufacturerMatcher?.groupValues?.get(0)?:""
        // groupValues[0] is the whole match, which holds only the inner text because of the
        // lookarounds; no match gives an empty string.
        val manufacturerURL = manufacturerURLMatcher?.groupValues?.get(0)?:""
        val modelDescription = modelDescriptionMatcher?.groupValues?.get(0)?:""
        val modelName = modelNameMatcher?.groupValues?.get(0)?:""
        val modelURL = modelURLMatcher?.groupValues?.get(0)?:""

        val item = RouterInfoBean(
            manufacturer = manufacturer,
            manufacturerURL = manufacturerURL,
            modelDescription = modelDescription,
            modelName = modelName,
            modelURL = modelURL
        )
        val jsonStr = GsonUtils.toJson(item)

        // Round-tripping through JSON text turns the bean into a JsonElement that JsonArray can
        // hold.
        val element = GsonUtils.fromJson(jsonStr, JsonElement::class.java)


        val jsonArray = JsonArray().apply {
            add(element)
        }

        // Declared as Any, but the value is always a JsonArray holding one object.
        return jsonArray
    }

    @Throws(JSONException::class)
    fun getRouterInfoForTrack(): String {
        // 使用正则表达式匹配标签和对应的文本内容
        val manufacturerMatcher = Regex("(?<=<manufacturer>).*?(?=</manufacturer>)").find(routerResponse?: "")
        val manufacturerURLMatcher = Regex("(?<=<manufacturerURL>).*?(?=</manufacturerURL>)").find(routerResponse?: "")
        val modelDescriptionMatcher = Regex("(?<=<modelDescription>).*?(?=</modelDescription>)").find(routerResponse?: "")
        val modelNameMatcher = Regex("(?<=<modelName>).*?(?=</modelName>)").find(routerResponse?: "")
        val modelURLMatcher = Regex("(?<=<modelURL>).*?(?=</modelURL>)").find(routerResponse?: "")

        // 获取匹配到的文本内容
        val manufacturer = manufacturerMatcher?.groupValues?.get(0)?:""
        val manufacturerURL = manufacturerURLMatcher?.groupValues?.get(0)?:""
        val modelDescription = modelDescriptionMatcher?.groupValues?.get(0)?:""
        val modelName = modelNameMatcher?.groupValues?.get(0)?:""
        val modelURL = modelURLMatcher?.groupValues?.get(0)?:""

        val item = RouterInfoBean(
            manufacturer = manufacturer,
            manufacturerURL = manufacturerURL,
            modelDescription = modelDescription,
            modelName = modelName,
            modelURL = modelURL
        )
        val jsonStr = GsonUtils.toJson(item)
        val jsonArrayForTrack = JSONArray().apply {
            // Parsing the Gson output into a JSONObject is where JSONException may arise; the
            // result is an array with one object of five string fields.
            put(JSONObject(jsonStr))
        }
        return jsonArrayForTrack.toString()
    }
    /**
     * 是否为BT路由
     */
    fun isBTHubRouter(): Boolean {
        val ssid = NetworkUtils.getSSID()
        // True if the response contains the phrase ignoring case; otherwise true when the SSID
        // starts with the fixed prefix followed by a hyphen or underscore; a null SSID gives
        // false.
        return if (routerResponse?.contains("BT Hub", true) == true) {
            true
        } else if (ssid?.matches(Regex("^BT[-_].*")) == true) {
            true
        } else {
            false
        }
    }
}
