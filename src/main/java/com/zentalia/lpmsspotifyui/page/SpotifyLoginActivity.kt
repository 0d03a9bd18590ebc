/*
 * Runs a Spotify authorization-code login in its own activity and tells a caller when it ends. A
 * caller uses startLogin, which stores the callback in a companion field shared by all instances
 * and starts the activity from the app context. onCreate shows a loading indicator and opens the
 * Spotify login screen. onActivityResult then exchanges the returned code through SpotifyAuth and
 * finishes. onDestroy hands the stored callback its onComplete.
 */
package com.zentalia.lpmsspotifyui.page

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.musicsdk.config.MusicConfig
import com.lpms.spotify.auth.SpotifyAuth
import com.musicsdk.spotify.callback.AuthCallback
import com.lpms.spotify.scope.SpotifyScopes
import com.galsaza.R
import com.lpms.spotifyui.callback.LoginCallback
import com.musicsdk.widget.SearchCancelHelper
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse

class SpotifyLoginActivity : AppCompatActivity() {

    // Companion object to act as a Launcher
    companion object Launcher {
        // Store pending callback here
        private var pendingCallback: LoginCallback? = null

        @JvmStatic
        fun startLogin(callback: LoginCallback) {
            // Only one callback is held, so a second call before the first login is torn down
            // replaces the earlier callback.
            pendingCallback = callback

            val dd = Intent(MusicConfig.context, SpotifyLoginActivity::class.java)
            // This flag is needed for startActivity when the context is not an Activity.
            dd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            MusicConfig.context.startActivity(dd)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The callback is read before the field is cleared. It is cleared only when finishing, so
        // a non-finishing destroy keeps it. onComplete is still called on every destroy.
        val callback = pendingCallback
        if (isFinishing) pendingCallback = null
        callback?.onComplete()
    }

    override fun onStart() {
        super.onStart()
        Log.e("LPMSSpotifyUI","onStart...")
    }

    override fun onResume() {
        super.onResume()
        Log.e("LPMSSpotifyUI","onResume...")
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spotify_login)
        // The loader stays up until one of the result paths in onActivityResult hides it.
        SearchCancelHelper.setLoading(this,true,10000,MusicConfig.getString(R.string.spotify_Please_wait))

        // With type CODE the response carries an authorization code, not a token, which is why
        // exchangeCode runs later. setShowDialog(true) asks Spotify to show its approval dialog
        // every time.
        val request = AuthorizationRequest.Builder(
            SpotifyAuth.clientId(),
            AuthorizationResponse.Type.CODE,
            SpotifyAuth.redirectUri()
        )
            .setShowDialog(true)
            .setScopes(
                SpotifyScopes.getScopes()
            )
            .build()

        // This request code must match the one checked in onActivityResult, or the result is
        // ignored.
        AuthorizationClient.openLoginActivity(
            this,
            272,
            request
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val response = AuthorizationClient.getResponse(resultCode, intent)

        Log.e(
            "LPMSSpotifyUI",
            "requestCode = $requestCode, resultCode = $resultCode"
        )
        if (272 == requestCode ){
            // A null or empty code, as after a cancelled or failed login, hides the loader and
            // closes the activity without any exchange.
            if (TextUtils.isEmpty(response.code)) {
                SearchCancelHelper.setLoading(this,false,10000,"")
                finish()
                return
            }
            SpotifyAuth.exchangeCode(response.code, object : AuthCallback {
                override fun onSuccess(authCode: String) {

                    SearchCancelHelper.setLoading(this@SpotifyLoginActivity,false,10000,"")

                    // The cookie clearing and finish are posted to the main-looper handler, so
                    // they run on the UI thread whichever thread calls back. Clearing the cookies
                    // keeps the next login from reusing this session.
                    handler.post {
                        AuthorizationClient.clearCookies(MusicConfig.context)
                        finish()
                    }

                }

                override fun onError(e: Exception) {
                    handler.post {
                        SearchCancelHelper.setLoading(this@SpotifyLoginActivity, false, 10000, "")
                        finish()
                    }
                }

                override fun onCancel() {

                }
            })
        }




    }




}
