/*
 * Passes a tap on a SegmentControlView grid cell to that view's performClickTabItem, using the
 * cell's position as the tab index.
 */
package com.galsaza.view;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a tab selects it. */
class SegmentItemClickListener implements AdapterView.OnItemClickListener {

    private final SegmentControlView segment;

    SegmentItemClickListener(SegmentControlView segment) {
        this.segment = segment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        segment.performClickTabItem(position);
    }
}
