/*
 * Passes only DEVICE_ADD bus messages; BTSmartHubTipsMore applies it first in its pipeline.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import com.galsaza.utils.rxjava.RxBusEventType
import com.galsaza.utils.rxjava.RxBusMessage
import io.reactivex.functions.Predicate

internal
object MoreDeviceAddFilter : Predicate<RxBusMessage> {
    override fun test(it: RxBusMessage): Boolean {
        return it.type == RxBusEventType.DEVICE_ADD
    }
}
