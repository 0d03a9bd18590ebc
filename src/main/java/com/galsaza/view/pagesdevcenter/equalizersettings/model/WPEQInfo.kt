package com.galsaza.view.pagesdevcenter.equalizersettings.model

/**
 * One band of the parametric EQ as the page and the rows show it: its filter shape (LS low shelf,
 * PK peak, HS high shelf; "noop" for the page's unused slots), gain (dB), Q and frequency (Hz).
 * Two bands are equal when their prefix and values are; the id is only the row's position.
 */
class WPEQInfo {
    var id: Int = 0
    var name_start: String = ""
    var type: String = "PK"
    var gain: Double = 0.0
    var q: Double = 1.0
    var frequency: Double = 1000.0

    /** The band's parameters as the speaker takes them. */
    val dpeqInfo: List<DPEQInfo>
        get() = listOf(
            param(EQBandName.Mode, modeCode(type).toDouble()),
            param(EQBandName.Gain, gain),
            param(EQBandName.Q, q),
            param(EQBandName.Freq, frequency)
        )

    private fun param(name: EQBandName, v: Double) = DPEQInfo().apply {
        param_name = name_start + name.bandName
        value = v
    }

    fun cloneval(): WPEQInfo = WPEQInfo().also {
        it.id = id
        it.name_start = name_start
        it.type = type
        it.gain = gain
        it.q = q
        it.frequency = frequency
    }

    override fun equals(other: Any?): Boolean =
        other is WPEQInfo && other.name_start == name_start && other.type == type &&
            other.gain == gain && other.q == q && other.frequency == frequency

    override fun hashCode(): Int = listOf(name_start, type, gain, q, frequency).hashCode()

    companion object {
        val SHAPES = listOf("LS", "PK", "HS")

        fun modeCode(type: String): Int = SHAPES.indexOf(type).coerceAtLeast(0)
    }
}
