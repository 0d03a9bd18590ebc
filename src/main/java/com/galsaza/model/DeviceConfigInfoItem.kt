package com.galsaza.model

/** A speaker model the app knows: its project name, product id, picture name and display name. */
data class DeviceConfigInfoItem(val project: String, val pid: String, val image: String, val name: String)
