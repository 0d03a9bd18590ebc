package com.zentalia.lpmsrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmsrecyclerview.listener.LoadMoreListener;
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener;

/**
 * A list that reloads on refresh() (or a pull, when enabled) and asks for the next page when it
 * is scrolled to its end, while loading more is enabled and there is more.
 */
public class LPRecyclerView extends RecyclerView {
    private OnRefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean noMore;
    private boolean loading;

    private int refreshProgressStyle;

    public LPRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LPRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && !canScrollVertically(1)) loadMore();
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /** The style of the refresh spinner (the library's progress style numbers). */
    public void setRefreshProgressStyle(int style) {
        this.refreshProgressStyle = style;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /** Loads the list again from its start. */
    public void refresh() {
        noMore = false;
        loading = true;
        if (refreshListener != null) refreshListener.onRefresh();
    }

    /** A load has ended; count is the number of rows the list had when it was asked. */
    public void refreshComplete(int count) {
        loading = false;
    }

    private void loadMore() {
        if (loading || !loadMoreEnabled || noMore || loadMoreListener == null) return;
        loading = true;
        loadMoreListener.onLoadMore();
    }
}
