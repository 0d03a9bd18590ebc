package com.galsaza.view;

import android.view.View;

/** Told when the user picks a SegmentControlView tab. */
public interface TabItemClickListener {
    void onTabItemClick(int index, View tabView);
}
