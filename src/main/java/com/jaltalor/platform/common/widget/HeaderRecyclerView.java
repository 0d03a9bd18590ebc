/*
 * Wraps whatever adapter is set in a second adapter that puts the header views first, so a wrapper
 * position is the header count plus the inner position, and it forwards the inner adapter's change
 * events shifted by that count. A scroll listener fires load-more once the last row is visible on
 * a downward scroll. The loading flag then blocks further calls until refreshComplete clears it,
 * and noMoreData blocks them until refresh resets it. The constructor installs a
 * LinearLayoutManager and the listener casts to it, so the layout manager must stay linear.
 */
package com.jaltalor.platform.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list with header views above the adapter's rows. Scrolling to the end asks the
 * loading listener for more until noMoreData is set.
 */
public class HeaderRecyclerView extends RecyclerView {
    private final List<View> headers = new ArrayList<>();
    private Adapter inner;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled, loadingMoreEnabled, loading;
    /**
     * Set by the caller once the last page has arrived; while it is true no load-more is
     * requested, and refresh sets it back to false.
     */
    public boolean noMoreData;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public HeaderRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
                // getAdapter() here is the wrapper, so the count includes headers: with 2 headers
                // and 18 rows it fires once the last visible position reaches 19. The dy > 0 check
                // keeps layout passes (dy 0) and upward scrolls from triggering it.
                if (loadingMoreEnabled && !noMoreData && !loading && loadingListener != null && getAdapter() != null
                        && lm.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1 && dy > 0) {
                    loading = true;
                    loadingListener.onLoadMore();
                }
            }
        });
    }

    public boolean containsHeaderView(View header) {
        return headers.contains(header);
    }

    /**
     * All inner rows shift by one, so every position must rebind; before setAdapter there is
     * nothing to notify.
     */
    public void addHeaderView(View header) {
        headers.add(header);
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public void removeHeaderView(View header) {
        headers.remove(header);
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** Pull-to-refresh asks for the list again, when enabled. */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            noMoreData = false;
            loadingListener.onRefresh();
        }
    }

    /**
     * Must be called after each load-more, or the scroll listener never asks for more again.
     */
    public void refreshComplete() {
        loading = false;
    }

    /** The inner adapter's rows, without the headers. */
    public Adapter getInnerAdapter() {
        return inner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(final Adapter adapter) {
        inner = adapter;
        super.setAdapter(new Adapter<ViewHolder>() {
            {
                adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                        // Inner positions are shifted by the header count: with 2 headers, inner
                        // position 0 becomes wrapper position 2.
                        notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        notifyItemRangeInserted(positionStart + headers.size(), itemCount);
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
                    }

                    @Override
                    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                        notifyItemMoved(fromPosition + headers.size(), toPosition + headers.size());
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Headers get types -1000, -1001 and so on by position, so inner view types must
                // stay above -1000 or those rows would be built as header boxes.
                return position < headers.size() ? -1000 - position : adapter.getItemViewType(position - headers.size());
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType <= -1000) {
                    FrameLayout box = new FrameLayout(parent.getContext());
                    box.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new ViewHolder(box) {
                    };
                }
                return adapter.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                if (position < headers.size()) {
                    FrameLayout box = (FrameLayout) holder.itemView;
                    View header = headers.get(position);
                    // The header moves into this box only if it is elsewhere. It is detached from
                    // its old parent first, because a view with a parent cannot be added to
                    // another, and the box is emptied so that it holds one header.
                    if (header.getParent() != box) {
                        if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
                        box.removeAllViews();
                        box.addView(header);
                    }
                    return;
                }
                adapter.onBindViewHolder(holder, position - headers.size());
            }

            @Override
            public int getItemCount() {
                return headers.size() + adapter.getItemCount();
            }
        });
    }
}
