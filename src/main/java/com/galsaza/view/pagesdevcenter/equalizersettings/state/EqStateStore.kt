package com.galsaza.view.pagesdevcenter.equalizersettings.state

import com.galsaza.view.pagesdevcenter.equalizersettings.model.WPEQInfo

/** Which EQ plugin the app last made current, and the four flat bands an EQ starts from. */
object EqStateStore {
    private var currentEqType = ""

    @JvmStatic
    fun setCurrentEqType(type: String) {
        currentEqType = type
    }

    @JvmStatic
    fun getCurrentEqType(): String = currentEqType

    @JvmStatic
    fun getDefaultBands(): List<WPEQInfo> = listOf(
        band(0, "a_", "LS", 0.707, 100.0),
        band(1, "b_", "PK", 1.0, 500.0),
        band(2, "c_", "PK", 1.0, 2000.0),
        band(3, "d_", "HS", 0.707, 8000.0)
    )

    private fun band(id: Int, prefix: String, shape: String, q: Double, freq: Double) = WPEQInfo().apply {
        this.id = id
        name_start = prefix
        type = shape
        this.q = q
        frequency = freq
    }
}
