package com.musicsource.radioui;

import com.galsaza.R;

/** The layouts of the radio pages, in the app's resources. */
public class Layouts {
    public static final int frag_lpr_main = R.layout.frag_lpr_main;
}
