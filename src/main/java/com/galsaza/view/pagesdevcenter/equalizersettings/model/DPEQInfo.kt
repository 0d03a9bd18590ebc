package com.galsaza.view.pagesdevcenter.equalizersettings.model

/** One band parameter as the speaker takes it: its name ("a_gain") and value. */
class DPEQInfo {
    var param_name: String = ""
    var value: Double = 0.0
}
