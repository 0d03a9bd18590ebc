package com.zentalia.wiimu.common.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Sets a list up the way the pages show lists: one column, top to bottom. */
public final class RecyclerViewUtils {
    private RecyclerViewUtils() {
    }

    public static RecyclerView setup(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        return recyclerView;
    }
}
