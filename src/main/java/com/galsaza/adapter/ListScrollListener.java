package com.galsaza.adapter;

import android.widget.AbsListView;

/**
 * A list's scroll listener for pages that load row images lazily: when the list comes to rest it
 * reports the idle state and asks each visible row's image (loadItemImage); state changes and
 * scrolling are passed on to onStateChanged and onListScroll.
 */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onStateChanged(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            onScrollIdle(view, scrollState);
            int first = view.getFirstVisiblePosition();
            for (int i = first; i <= view.getLastVisiblePosition(); i++) loadItemImage(view, i);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void loadItemImage(AbsListView view, int position) {
    }

    public void onScrollIdle(AbsListView view, int scrollState) {
    }

    public void onStateChanged(AbsListView view, int scrollState) {
    }

    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
