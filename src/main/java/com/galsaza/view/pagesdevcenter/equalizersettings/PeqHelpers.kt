package com.galsaza.view.pagesdevcenter.equalizersettings

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import com.galsaza.view.pagesdevcenter.equalizersettings.model.WPEQInfo
import com.zentalia.wiimu.common.ViewIds

/** Runs a script on the EQ page (its setEqData call with the bands it carries). */
class PeqScriptRunnable(
    private val script: String,
    private val fragment: FragPEQ,
    bands: List<WPEQInfo>
) : Runnable {
    override fun run() {
        val web = fragment.findCachedViewById(ViewIds.webPeq) as WebView? ?: return
        web.loadUrl(script)
    }
}

/** Keeps the page's own drags from scrolling the screen around it. */
object PeqTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent?.requestDisallowInterceptTouchEvent(true)
            else -> v.parent?.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }
}

/** Serves the EQ page from the app's assets. */
class PeqWebViewClient(private val loader: WebViewAssetLoader) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        loader.shouldInterceptRequest(request.url)
}
