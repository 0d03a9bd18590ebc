/*
 * Shows a device-found toast and returns Unit; BTSmartHubTipsMore maps each message that passes
 * its filters through it.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import com.blankj.utilcode.util.ToastUtils
import com.galsaza.utils.rxjava.RxBusMessage
import io.reactivex.functions.Function

internal
object MoreFoundDeviceToast : Function<RxBusMessage, Unit> {
    override fun apply(payload: RxBusMessage) {
        ToastUtils.showShort("You have found the device")
    }
}
