/*
 * Routes each browse event to MDNSUtil: events flagged lost go to onServiceRemoved, all others to
 * onServiceAdded.
 */
package com.galsaza.utils.device

import com.github.druk.rx2dnssd.BonjourService
import io.reactivex.functions.Consumer

internal object ServiceEventHandler : Consumer<BonjourService> {
    @Throws(Exception::class)
    override fun accept(it: BonjourService) {
        if (it.isLost) {
            MDNSUtil.onServiceRemoved(it)
        } else {
            MDNSUtil.onServiceAdded(it)
        }
    }
}
