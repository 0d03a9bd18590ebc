package com.zentalia.wiimu.common.widget.dialog.internal.holder;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.widget.dialog.internal.content.ListContent;

/** A dialog's content: a list of the adapter's rows. */
public class RecyclerContentHolder<T> extends ListContent {

    public RecyclerContentHolder(RecyclerView.Adapter<?> adapter) {
        super(adapter);
    }
}
