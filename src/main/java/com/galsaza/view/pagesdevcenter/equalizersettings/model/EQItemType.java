package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** The columns of a band row: its filter shape and its three values. */
public enum EQItemType {
    Filter, Gain, Q, Freq
}
