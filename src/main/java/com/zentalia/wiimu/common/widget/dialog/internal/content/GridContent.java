package com.zentalia.wiimu.common.widget.dialog.internal.content;

import androidx.recyclerview.widget.RecyclerView;

/** The adapter's rows in a grid of spanCount columns. */
public class GridContent extends AdapterContent {
    private final int spanCount;

    public GridContent(RecyclerView.Adapter<?> adapter, int spanCount) {
        super(adapter);
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
