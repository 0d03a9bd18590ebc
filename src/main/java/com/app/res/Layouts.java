package com.app.res;

import com.galsaza.R;

/** The layouts of the TuneIn pages, in the app's resources. */
public class Layouts {
    public static final int frag_browse = R.layout.frag_browse;
    public static final int frag_favorites = R.layout.frag_favorites;
    public static final int frag_program_details = R.layout.frag_program_details;
    public static final int frag_tunein_login = R.layout.frag_tunein_login;
}
