package com.galsaza.utils.cloudRequest.rxhttp

import com.blankj.utilcode.util.i
import com.res.strings.ResourceStrings
import com.galsaza.R
import com.galsaza.utils.AppidInfoProvider
import java.util.TreeMap
import java.util.UUID

object BaseHeader {
    private val appIdLazy = lazy {
        AppidInfoProvider.getAppidInfo()?.appid ?: ResourceStrings.getString(R.string.rxhttp_appid)
    }
    private val accessKeyLazy = lazy {
        AppidInfoProvider.getAppidInfo()?.zentalia_appKey ?: ResourceStrings.getString(R.string.rxhttp_accesskey)
    }
    private val secretKeyLazy = lazy {
        AppidInfoProvider.getAppidInfo()?.zentalia_appSecret ?: ResourceStrings.getString(R.string.rxhttp_secretkey)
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
        val appIdSign = i.a(accessKey + appId)
        val sign = i.a(secretKey + "accessKey=$accessKey&appId=$appIdSign&nonce=$nonce&timestamp=$timestamp&secretKey=$secretKey")
        return TreeMap<String, String>().apply {
            put("accessKey", accessKey)
            put("appId", appIdSign)
            put("nonce", nonce)
            put("timestamp", timestamp)
            put("sign", sign)
        }
    }

}
