/*
 * Logs each upload result string under the OTA tag; nothing else uses the result here.
 */
package com.galsaza.utils.ota

import com.galsaza.action.log.AppLogger
import io.reactivex.functions.Consumer

object UploadResultConsumer : Consumer<String> {
    override fun accept(t: String) {
        AppLogger.info("OTA", "OTAViewModel:rxUploadFile:result=${t}")
    }

}
