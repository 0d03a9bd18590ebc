/*
 * Logs any upload error under the OTA tag, with no further handling or rethrow.
 */
package com.galsaza.utils.ota

import com.galsaza.action.log.AppLogger
import io.reactivex.functions.Consumer

object UploadErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.info("OTA", "OTAViewModel:rxUploadFile:error=${t}")
    }
}
