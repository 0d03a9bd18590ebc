/*
 * Passes only bus messages of type DEVICE_ADD; BTSmartHubTips uses it as the first step of its bus
 * pipeline.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import com.galsaza.utils.rxjava.RxBusEventType
import com.galsaza.utils.rxjava.RxBusMessage
import io.reactivex.functions.Predicate

internal
object DeviceAddFilter : Predicate<RxBusMessage> {
    override fun test(it: RxBusMessage): Boolean {
        return it.type == RxBusEventType.DEVICE_ADD
    }
}
