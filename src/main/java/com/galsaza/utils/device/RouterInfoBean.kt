/*
 * Holds a router's maker and model details as five non-null strings, and is Serializable so Java
 * serialization can write it.
 */
package com.galsaza.utils.device

import java.io.Serializable

data class RouterInfoBean(
    val manufacturer: String,
    val manufacturerURL: String,
    val modelDescription: String,
    val modelName: String,
    val modelURL: String
) : Serializable
