package com.galsaza.utils.device

import com.galsaza.presenter.autotrack.SpotifyInfoTrackItem

/** The Spotify Connect endpoints found on the network, by their service name (uuid). */
object SpotifyConnectManager {
    private val items = ArrayList<SpotifyInfoTrackItem>()

    @Synchronized
    fun isExist(name: String): Boolean = items.any { it.uuid == name }

    @Synchronized
    fun addSpotifyItem(item: SpotifyInfoTrackItem) {
        items.add(item)
    }

    @Synchronized
    fun removeSpotifyItem(name: String) {
        items.removeAll { it.uuid == name }
    }
}
