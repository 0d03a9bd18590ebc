/*
 * Stops every browser in the list it was built with once the timer emits; the emitted Long value
 * is ignored.
 */
package com.galsaza.utils.device

import com.bonjour.browser.discovery.BonjourBrowser
import io.reactivex.functions.Consumer

internal class TimeoutStopConsumer(private val browsers: ArrayList<BonjourBrowser>) :
    Consumer<Long> {
    @Throws(Exception::class)
    override fun accept(aLong: Long) {
        for (browse in browsers) {
            browse.stopBrowse()
        }
    }
}
