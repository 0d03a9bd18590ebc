package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** A band parameter's name on the speaker, after the band's prefix ("a_" ... "d_"). */
public enum EQBandName {
    Mode("mode"), Gain("gain"), Q("q"), Freq("freq");

    public final String bandName;

    EQBandName(String bandName) {
        this.bandName = bandName;
    }
}
