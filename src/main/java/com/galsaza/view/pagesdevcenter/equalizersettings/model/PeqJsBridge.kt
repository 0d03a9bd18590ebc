package com.galsaza.view.pagesdevcenter.equalizersettings.model

import android.webkit.JavascriptInterface

/** What the EQ web page tells the app (as the page's android_peq object). */
class PeqJsBridge(private val callback: PeqCallback) {

    interface PeqCallback {
        /** The page's bands, as a JSON list, after the user moved one. */
        fun onBandsChanged(payload: String)

        fun onPageReady(message: String)
    }

    @JavascriptInterface
    fun onBandsChanged(payload: String) {
        callback.onBandsChanged(payload)
    }

    @JavascriptInterface
    fun onPageReady(message: String) {
        callback.onPageReady(message)
    }
}
