/*
 * Shows a short device-found toast for each message and emits Unit, which BTSmartHubTips then
 * delays.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import com.blankj.utilcode.util.ToastUtils
import com.galsaza.utils.rxjava.RxBusMessage
import io.reactivex.functions.Function

internal
object FoundDeviceToast : Function<RxBusMessage, Unit> {
    override fun apply(payload: RxBusMessage) {
        ToastUtils.showShort("You have found the device")
    }
}
