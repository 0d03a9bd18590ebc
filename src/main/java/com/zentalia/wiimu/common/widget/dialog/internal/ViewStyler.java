package com.zentalia.wiimu.common.widget.dialog.internal;

import android.view.View;

/** Styles a dialog's full-screen frame. */
final class ViewStyler {

    private ViewStyler() {
    }

    /** The style is the colour of the frame around the panel. */
    static void apply(View view, Integer style) {
        view.setBackgroundColor(style);
    }
}
