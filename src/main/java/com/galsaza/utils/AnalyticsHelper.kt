package com.galsaza.utils

import com.metrics.data.tracker.ClickTracker

/** The app's usage statistics as the setup pages reach them. */
class AnalyticsHelper {
    companion object {
        /** Milliseconds since the last setup button press (0 before any). */
        fun getClickInterval(): Long =
            if (clickTracker.lastClickTime == 0L) 0L else System.currentTimeMillis() - clickTracker.lastClickTime

        @JvmField
        val clickTracker: ClickTracker = ClickTracker.instance
    }
}
