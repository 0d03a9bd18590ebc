/*
 * Wraps a RecyclerView created in code, filling the frame. A scroll listener calls loadMore when
 * the user scrolls down and the list cannot scroll further. loadMore calls onLoadMore only if a
 * listener is set, push loading is enabled, more pages remain and no load is running. A layout
 * manager must be set with setLinearLayout or setGridLayout before items can be laid out. After
 * each page, the caller must call setPullLoadMoreCompleted, and setIsLoadMore(false) once the last
 * page has arrived.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A list that asks for its next page when scrolled to its end (pull-to-refresh switched off). */
public class PullLoadMoreRecyclerView extends FrameLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private PullLoadMoreListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pushRefreshEnable = true;
    private boolean hasMore = true;
    private boolean loading;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy > 0 means a downward scroll. canScrollVertically(1) is false once the end of
                // the list is reached.
                if (dy > 0 && !rv.canScrollVertically(1)) loadMore();
            }
        });
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    /**
     * Starts true. Once it is false, reaching the end asks for nothing.
     */
    public void setIsLoadMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Until this is called, loading stays true and onLoadMore is never called again.
     */
    public void setPullLoadMoreCompleted() {
        loading = false;
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    /** The next page, as scrolling to the end asks for it. */
    private void loadMore() {
        if (listener != null && pushRefreshEnable && hasMore && !loading) {
            // The flag is set before the callback, so the many onScrolled calls during one fling
            // at the bottom ask for only one page.
            loading = true;
            listener.onLoadMore();
        }
    }
}
