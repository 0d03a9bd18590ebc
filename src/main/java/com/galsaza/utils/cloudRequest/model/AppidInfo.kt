package com.galsaza.utils.cloudRequest.model

/**
 * The generated toString includes zentalia_appSecret, so logging an instance prints it.
 */
data class AppidInfo(
    val appName: String?,
    val appid: String?,
    val zentalia_appKey: String?,
    val zentalia_appSecret: String?
)
