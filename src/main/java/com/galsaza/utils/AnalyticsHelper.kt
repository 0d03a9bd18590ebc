package com.galsaza.utils

import com.metrics.data.tracker.ClickTracker

/** The app's usage statistics as the setup pages reach them. */
class AnalyticsHelper {
    companion object {
        @JvmField
        val clickTracker: ClickTracker = ClickTracker.instance
    }
}
