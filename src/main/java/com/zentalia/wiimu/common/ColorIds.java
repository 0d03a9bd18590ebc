package com.zentalia.wiimu.common;

import com.galsaza.R;

/** The colours the shared widgets use, as R names them. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int dialogBackground = R.color.dialogBackground;
    public static final int loading_background = R.color.loading_background;
}
