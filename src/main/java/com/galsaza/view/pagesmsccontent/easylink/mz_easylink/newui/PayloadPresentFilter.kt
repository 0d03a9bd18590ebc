/*
 * Keeps only bus messages with a non-null payload, for BTSmartHubTips after its type check.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import com.galsaza.utils.rxjava.RxBusMessage
import io.reactivex.functions.Predicate

internal
object PayloadPresentFilter : Predicate<RxBusMessage> {
    override fun test(it: RxBusMessage): Boolean {
        return it.payload != null
    }
}
