/*
 * Runs the Spotify sign-in flow inside an embedded WebView. initViews binds the views and reads
 * the login URL, and refreshData depends on both. refreshData hands the WebView to
 * SpotifyAuthHelper.authorize and then loads the login page. When authorization returns a code,
 * the player logs in with the client id; success opens FragSpotifyHome, and any failure shows a
 * toast and reloads the login page. Callback results are posted through mainHandler, and onDestroy
 * clears pending posts before destroying the WebView.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.webkit.WebView

import com.zentalia.baseui.BaseFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.zentalia.baseui.ProgressWebChromeClient
import com.musicsdk.callback.AccountCallback
import com.musicsdk.config.MusicConfig
import com.musicsdk.spotify.auth.SpotifyAuthHelper
import com.musicsdk.spotify.callback.AuthCallback
import com.musicsdk.spotify.config.SpotifyConfig
import com.musicsdk.spotify.url.SpotifyUrls
import com.galsaza.R
import android.widget.Toast

open class FragSpotifyLogin : BaseFragment() {

    private var webContainer: LinearLayout? = null
    private var backButton: ImageView? = null
    private var refreshButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null
    private var loginUrl: String?=null
    /**
     * Bound to the main looper so callback results touch views and navigation on the UI thread;
     * onDestroy clears its queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    override fun getLayoutId(): Int {
        return R.layout.frag_spotify_login
    }

    override fun refreshData() {
        // The helper receives the WebView before the login URL is loaded at the end of this
        // method.
        SpotifyAuthHelper.authorize(activity, webView, object: AuthCallback {
            override fun onSuccess(authCode: String) {
                MusicConfig.player.login(SpotifyConfig.getClientId(),authCode,object: AccountCallback {
                    override fun onSuccess(info: String, uuid: String) {
                        mainHandler.post {
                            FragmentNavigator.addFragment(
                                hostFragment,
                                FragSpotifyHome(null),
                                false
                            )
                        }
                    }
                    // A player login failure sends the user back to the login page to retry.
                    override fun onError(e: Exception) {
                        e.printStackTrace()
                        mainHandler.post {
                            // Skips the toast and reload once the fragment is detached, because
                            // context and the page are no longer usable.
                            if (!isAdded) return@post
                            Toast.makeText(context, MusicConfig.getString(R.string.spotify_Login_failed), Toast.LENGTH_SHORT).show()
                            webView!!.loadUrl(loginUrl!!)
                        }
                    }
                })
            }
            // Cancelling does nothing, so the current page stays on screen.
            override fun onCancel() {}
            override fun onError(e: Exception) {
                e.printStackTrace()
                mainHandler.post {
                    Toast.makeText(context, MusicConfig.getString(R.string.spotify_Login_failed), Toast.LENGTH_SHORT).show()
                    webView?.loadUrl(loginUrl ?: "")
                }
            }
        })
        // The chrome client drives progressBar from the page's loading progress.
        webView?.webChromeClient = ProgressWebChromeClient(progressBar)
        webView?.loadUrl(loginUrl?:"")
    }
    override fun setListeners() {
        backButton?.setOnClickListener {
            MusicConfig.player?.goBack(hostFragment)
        }
        refreshButton?.setOnClickListener {
            // Reloads only when both the URL and the WebView were set by initViews.
            if (loginUrl!=null && webView!=null) webView?.loadUrl(loginUrl!!)
        }
    }

    override fun initViews() {
        webContainer = rootView.findViewById<View>(R.id.spotify_web_continer) as LinearLayout
        backButton = rootView.findViewById<View>(R.id.back) as ImageView
        refreshButton = rootView.findViewById<View>(R.id.refresh) as ImageView
        progressBar = rootView.findViewById<View>(R.id.wv_pb) as ProgressBar
        webView = rootView.findViewById<View>(R.id.id_webView) as WebView
        loginUrl = SpotifyUrls.getLoginUrl()
    }

    override fun onDestroy() {
        // Pending posts are dropped first so none can reach the WebView after it is destroyed
        // below.
        mainHandler.removeCallbacksAndMessages(null)
        // The WebView is detached from its container before destroy is called.
        webContainer?.removeView(webView)
        webView?.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
