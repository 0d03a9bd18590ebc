/*
 * Pairs an optional AppidInfo with an optional integer status.
 */
package com.galsaza.utils.cloudRequest.model

data class AppidInfoBean(
    val info: AppidInfo?,
    val status: Int?
)
