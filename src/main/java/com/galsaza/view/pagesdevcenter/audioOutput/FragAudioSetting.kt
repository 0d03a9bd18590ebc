/*
 * The audio settings page that owns FragAuxOut: it keeps the aux out level the device last took.
 */
package com.galsaza.view.pagesdevcenter.audioOutput

open class FragAudioSetting : FragBaseAudioOutput() {

    var auxOutLevel: String? = null

    fun updateAuxOutLevel(level: String) {
        auxOutLevel = level
    }
}
