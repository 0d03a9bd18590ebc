package com.zentalia.mrm

/** Hears how a grouping run of CompatibleMultiRoomManager ended (one of the DeviceUtils status values). */
interface MultiRoomListener {
    fun onStatus(status: String)
}
