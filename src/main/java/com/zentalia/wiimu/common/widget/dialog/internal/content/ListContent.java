package com.zentalia.wiimu.common.widget.dialog.internal.content;

import androidx.recyclerview.widget.RecyclerView;

/** The adapter's rows in a vertical list. */
public class ListContent extends AdapterContent {
    public ListContent(RecyclerView.Adapter<?> adapter) {
        super(adapter);
    }
}
