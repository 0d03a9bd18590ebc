package com.galsaza.view.pagesmsccontent;

import android.view.View;

/** Taps on the mini-bar: on the bar itself (opens the now-playing panel) or on one of its controls. */
public interface PanelCallback {
    void onPanelClick(View view);

    void onControlClick(View view);
}
