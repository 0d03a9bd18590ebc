package com.zentalia.lpmsrecyclerview.listener;

/** Asked to load the list again from its start. */
public interface OnRefreshListener {
    void onRefresh();
}
