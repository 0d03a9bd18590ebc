/*
 * Adapts a SegmentControlView's tabViewList to a grid. The count, the items and the views all read
 * that list each time they are asked, so the grid matches the list whenever it is redrawn.
 */
package com.galsaza.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Shows a SegmentControlView's tab views, one per grid cell. */
class TabAdapter extends BaseAdapter {

    private final SegmentControlView segment;

    TabAdapter(SegmentControlView segment) {
        this.segment = segment;
    }

    @Override
    public int getCount() {
        return segment.tabViewList.size();
    }

    @Override
    public Object getItem(int position) {
        return segment.tabViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each tab's own view is handed back as is, so a tab keeps its
        // state and no view is inflated.
        return segment.tabViewList.get(position);
    }
}
