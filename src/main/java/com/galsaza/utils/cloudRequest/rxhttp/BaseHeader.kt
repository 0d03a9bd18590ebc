/*
 * Supplies app credentials and computes per-request signature headers. appId, accessKey and
 * secretKey are each resolved lazily once, from AppidInfoProvider when it yields a non-null value,
 * otherwise from string resources; buildSignedHeaders combines them with a fresh timestamp and
 * nonce into MD5 signatures.
 */
package com.galsaza.utils.cloudRequest.rxhttp

import com.blankj.utilcode.util.EncryptUtils
import com.galsaza.app.WAApplication
import com.galsaza.R
import com.galsaza.utils.AppidInfoProvider
import java.util.TreeMap
import java.util.UUID

object BaseHeader {
    private val appIdLazy = lazy {
        AppidInfoProvider.getAppidInfo()?.appid ?: WAApplication.appInstance.getString(R.string.rxhttp_appid)
    }
    private val accessKeyLazy = lazy {
        AppidInfoProvider.getAppidInfo()?.zentalia_appKey ?: WAApplication.appInstance.getString(R.string.rxhttp_accesskey)
    }
    private val secretKeyLazy = lazy {
        AppidInfoProvider.getAppidInfo()?.zentalia_appSecret ?: WAApplication.appInstance.getString(R.string.rxhttp_secretkey)
    }
    private val nonceLazy = lazy {
        UUID.randomUUID().toString().substring(0, 16)
    }

    val appId: String
        get() = appIdLazy.value
    val accessKey: String
        get() = accessKeyLazy.value
    val secretKey: String
        get() = secretKeyLazy.value
    val nonce: String
        get() = nonceLazy.value

    fun buildSignedHeaders(): Map<String, String> {
        val timestamp = System.currentTimeMillis().toString()
        val nonce = UUID.randomUUID().toString().substring(0, 16)
        // The appId header carries MD5(accessKey + appId), not the raw appId.
        val appIdSign = EncryptUtils.encryptMD5ToString(accessKey + appId)
        // The signed string is secretKey, then the parameters in alphabetical key order, then
        // secretKey again; the TreeMap also returns the headers sorted as accessKey, appId, nonce,
        // sign, timestamp.
        val sign = EncryptUtils.encryptMD5ToString(secretKey + "accessKey=$accessKey&appId=$appIdSign&nonce=$nonce&timestamp=$timestamp&secretKey=$secretKey")
        return TreeMap<String, String>().apply {
            put("accessKey", accessKey)
            put("appId", appIdSign)
            put("nonce", nonce)
            put("timestamp", timestamp)
            put("sign", sign)
        }
    }

}
