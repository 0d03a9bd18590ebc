/*
 * Shows a short device-found toast for each message and maps it to Unit, which feeds the delayed
 * finish in GetControlFailTips.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import com.blankj.utilcode.util.ToastUtils
import com.galsaza.utils.rxjava.RxBusMessage
import io.reactivex.functions.Function

internal
object ControlFailFoundDeviceToast : Function<RxBusMessage, Unit> {
    override fun apply(payload: RxBusMessage) {
        ToastUtils.showShort("You have found the device")
    }
}
