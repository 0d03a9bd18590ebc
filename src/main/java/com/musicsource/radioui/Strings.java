package com.musicsource.radioui;

import com.galsaza.R;

/** The texts of the radio pages, in the app's resources. */
public class Strings {
    public static final int lp_radio_NO_Result = R.string.lp_radio_NO_Result;
}
