package com.galsaza.presenter.autotrack

/** A Spotify Connect endpoint found on the network, as the analytics report it. */
class SpotifyInfoTrackItem {
    var ip: String = ""
    var port: Int = 0
    var uuid: String = ""
    var result: String = ""
}
