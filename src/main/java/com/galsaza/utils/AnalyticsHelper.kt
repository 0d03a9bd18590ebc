package com.galsaza.utils

import android.content.Context
import com.galsaza.app.WAApplication
import com.metrics.data.tracker.ClickTracker

/** The app's usage statistics as the setup pages reach them. */
class AnalyticsHelper {
    companion object {
        /** Milliseconds since the last setup button press (0 before any). */
        fun getClickInterval(): Long =
            if (clickTracker.lastClickTime == 0L) 0L else System.currentTimeMillis() - clickTracker.lastClickTime

        @JvmField
        val clickTracker: ClickTracker = ClickTracker.instance

        /** Keeps the access token a speaker gave for its PIN, under the speaker's uuid. */
        fun saveToken(uuid: String, token: String) {
            WAApplication.appInstance.getSharedPreferences("device_access_token", Context.MODE_PRIVATE)
                .edit().putString(uuid, token).apply()
        }
    }
}
