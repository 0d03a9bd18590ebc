package com.zentalia.wiimu.common.widget.dialog.internal.content;

import android.view.View;

/** A ready view, or a layout to inflate when the view is null. */
public class ViewContent implements DialogContent {
    private final View view;
    private final int layoutId;

    public ViewContent(View view) {
        this.view = view;
        this.layoutId = 0;
    }

    public ViewContent(int layoutId) {
        this.view = null;
        this.layoutId = layoutId;
    }

    public View getView() {
        return view;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
