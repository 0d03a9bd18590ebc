package com.zentalia.lpmsrecyclerview.listener;

/** Asked to load the next page when the list is scrolled to its end. */
public interface LoadMoreListener {
    void onLoadMore();
}
