/*
 * Drops bus messages whose payload is null; GetControlFailTips applies it after the DEVICE_ADD
 * type check.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import com.galsaza.utils.rxjava.RxBusMessage
import io.reactivex.functions.Predicate

internal
object ControlFailPayloadPresentFilter : Predicate<RxBusMessage> {
    override fun test(it: RxBusMessage): Boolean {
        return it.payload != null
    }
}
