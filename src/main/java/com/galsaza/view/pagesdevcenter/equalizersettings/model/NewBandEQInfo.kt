package com.galsaza.view.pagesdevcenter.equalizersettings.model

import com.google.gson.annotations.SerializedName

/**
 * The speaker's EQ state (its EQv2GetBand reply): whether EQ is on, the preset in use and the band
 * parameters, grouped here into bands by their prefix.
 */
class NewBandEQInfo {
    @SerializedName("EQStat")
    var eqStat: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("EQBand")
    var eqBand: List<DPEQInfo>? = null

    /** The bands in prefix order; null when the speaker gave none. */
    val wpeqInfos: List<WPEQInfo>?
        get() {
            val params = eqBand ?: return null
            val bands = LinkedHashMap<String, WPEQInfo>()
            for (p in params) {
                val cut = p.param_name.indexOf('_')
                if (cut < 0) continue
                val prefix = p.param_name.substring(0, cut + 1)
                val band = bands.getOrPut(prefix) { WPEQInfo().apply { name_start = prefix } }
                when (p.param_name.substring(cut + 1)) {
                    EQBandName.Mode.bandName -> band.type = WPEQInfo.SHAPES.getOrElse(p.value.toInt()) { "LS" }
                    EQBandName.Gain.bandName -> band.gain = p.value
                    EQBandName.Q.bandName -> band.q = p.value
                    EQBandName.Freq.bandName -> band.frequency = p.value
                }
            }
            if (bands.isEmpty()) return null
            return bands.values.sortedBy { it.name_start }.onEachIndexed { i, b -> b.id = i }
        }
}
