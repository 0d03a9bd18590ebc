package com.musicsource.radioui;

import com.galsaza.R;

/** The view ids of the radio pages, in the app's resources. */
public class Ids {
    public static final int frag_lpr_main_rv = R.id.frag_lpr_main_rv;
    public static final int lpr_header_title = R.id.lpr_header_title;
    public static final int lpr_header_back = R.id.lpr_header_back;
    public static final int empty_dec = R.id.empty_dec;
}
