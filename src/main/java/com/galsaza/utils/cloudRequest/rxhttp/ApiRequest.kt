/*
 * Builds the shared OkHttp client and sends encrypted update-check requests. Each check assembles
 * a flat JSON string, encrypts it with CloudCipher.encryptBase64AES, posts it as the raw body, and
 * maps the returned string through CloudCipher.decryptBase64AES, so callers receive plain text.
 * addHeaders attaches BaseHeader's signed headers to a Param unless its host is a literal IP
 * address.
 */
package com.galsaza.utils.cloudRequest.rxhttp

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.readystatesoftware.chuck.ChuckInterceptor
import com.zalsabex.SkinResources
import com.galsaza.action.log.AppLogger
import com.galsaza.model.DeviceItem
import com.galsaza.utils.cloudRequest.model.ImageBean
import com.galsaza.utils.device.IPUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import okhttp3.OkHttpClient
import org.wireme.mediaserver.DeviceMacProvider
import rxhttp.wrapper.param.Param
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.ssl.HttpsUtils
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

object ApiRequest {
    /**
     * Kotlin's default lazy is synchronized, so the client is built once, on the first read of
     * okHttpClient, with 16-second connect, read and write timeouts.
     */
    private val okHttpClientLazy = lazy {
        val sslParams = HttpsUtils.getSslSocketFactory()
        val builder = OkHttpClient.Builder()
                .connectTimeout(16L, TimeUnit.SECONDS)
                .readTimeout(16L, TimeUnit.SECONDS)
                .writeTimeout(16L, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory,sslParams.trustManager)
                .addInterceptor(ChuckInterceptor(Utils.getApp()))
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
        builder.build()
    }

    val okHttpClient: OkHttpClient
        get() = okHttpClientLazy.value

    /**
     * Returns the same Param it was given; headers are rebuilt on every call, so each request
     * carries its own timestamp and nonce.
     */
    fun addHeaders(param: Param<*>): Param<*> {
        // Hosts given as IP addresses are sent without signed headers
        if (IPUtils.isValidIp(param.getHttpUrl().host)) return param

        BaseHeader.buildSignedHeaders().forEach { (key, value) ->
            param.addHeader(key, value)
        }
        return param
    }

    fun checkAppVersion(): Observable<String> {
        val appPlatformName = SkinResources.getString("app_name")
        // Calling trimIndent and then removing newlines turns the template into single-line JSON
        // before encryption.
        val requestBody = """{
            "appId":"${BaseHeader.appId}",
            "platform":"android",
            "appPlatformName":"$appPlatformName",
            "macAddr":"${DeviceMacProvider.getMacAddress()}"
            }""".trimIndent().replace("\n", "")
        AppLogger.log("OTA", "checkAppVersion body=$requestBody")
        val requestAnswer = CloudCipher.encryptBase64AES(requestBody)
        // The response is read as a String and decrypted by AppVersionDecryptor; doOnError only
        // logs, so the error still reaches the subscriber.
        return RxHttp.postBody("checkAppVersion")
            .apply {
                setBody(requestAnswer)
                setDomainToOTAUrlIfAbsent()
            }.asString()
            .map(AppVersionDecryptor)
            .doOnError(ErrorLogConsumer)
    }


    private object ErrorLogConsumer: Consumer<Throwable>{
        override fun accept(error: Throwable) {
            AppLogger.log("OTA","checkAppOTA:error=$error")
        }
    }

    /**
     * A stateless mapper; an exception thrown by decryption inside map becomes an onError signal.
     */
    private object AppVersionDecryptor: Function<String, String>{
        override fun apply(responseAnswer: String): String {
            return CloudCipher.decryptBase64AES(responseAnswer)
        }
    }

    fun checkFwVersion(deviceItem: DeviceItem): Observable<String> {
        val deviceStatus = deviceItem.devStatus
        val fwUid = deviceStatus.uuid
        // One image per non-empty version: firmware as moduleMulti and the MCU version as mcu;
        // when both are empty, imgList serializes as [].
        val imgList = arrayListOf<ImageBean>()
        val firmware = deviceStatus.firmware
        if (firmware != null && firmware.isNotEmpty()) {
            imgList.add(ImageBean("moduleMulti", firmware))
        }
        val mcuVersion = deviceStatus.mcu_ver
        if (mcuVersion != null && mcuVersion.isNotEmpty()) {
            imgList.add(ImageBean("mcu", mcuVersion))
        }

        // fwUid.substring(0, 8) needs a uuid of at least 8 characters, otherwise
        // StringIndexOutOfBoundsException is thrown here, before any request; the body is a JSON
        // array holding one device object.
        val requestBody = """
            [{
                "mcuName": "${deviceItem.project}",
                "fwUid": "${fwUid.substring(0, 8)}",
                "fwVersion": "$firmware",
                "deviceUid": "$fwUid",
                "macAddr": "${deviceStatus.mac}",
                "imgList": ${GsonUtils.toJson(imgList)}
            }]
        """.trimIndent().replace("\n", "")
        val requestAnswer = CloudCipher.encryptBase64AES(requestBody)
        // Unlike checkAppVersion, errors are not logged here.
        return RxHttp.postBody("checkFwVersion")
                .apply {
                    setBody(requestAnswer)
                    setDomainToOTAUrlIfAbsent()
                }.asString()
                .map(FwVersionDecryptor)
    }

    private object FwVersionDecryptor: Function<String, String>{
        override fun apply(responseAnswer: String): String {
            return CloudCipher.decryptBase64AES(responseAnswer)
        }
    }

}
