/*
 * Holds the adapter whose rows fill the middle of a dialog; subclasses such as ListContent and
 * GridContent settle how those rows are arranged.
 */
package com.zentalia.wiimu.common.widget.dialog.internal.content;

import androidx.recyclerview.widget.RecyclerView;

/** Rows of an adapter, shown in a RecyclerView. */
public abstract class AdapterContent implements DialogContent {
    private final RecyclerView.Adapter<?> adapter;

    protected AdapterContent(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }
}
