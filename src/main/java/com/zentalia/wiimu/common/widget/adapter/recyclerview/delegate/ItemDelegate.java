package com.zentalia.wiimu.common.widget.adapter.recyclerview.delegate;

import com.zentalia.wiimu.common.widget.adapter.recyclerview.base.RecyclerHolder;

/** One kind of row of a MultiItemAdapter: its layout, the items it takes and how it shows them. */
public interface ItemDelegate<T> {
    int getLayoutId();

    boolean matches(T item, int position);

    void bind(RecyclerHolder holder, T item, int position);
}
