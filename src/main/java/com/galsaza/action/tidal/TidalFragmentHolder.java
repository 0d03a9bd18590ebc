package com.galsaza.action.tidal;

import com.zentalia.baseui.RootFragment;

/** The root page the Tidal pages open in (the one on screen). */
public class TidalFragmentHolder {
    public static RootFragment rootFragment;
}
