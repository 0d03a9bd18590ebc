/*
 * Switches between the list and a separate empty view. A data observer re-checks emptiness when
 * rows are changed, inserted or removed. setAdapter moves that observer from the old adapter to
 * the new one, and every setter calls checkEmpty so the visibility follows at once.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView that shows another view in its place while its adapter holds no rows. */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    private boolean emptyViewVisible = true;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // Unregistering stops the old adapter's later changes from toggling this view.
        if (old != null) old.unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        checkEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    /** Whether the empty view may show at all (false: never, e.g. until the first load ends). */
    public void setEmptyViewVisible(boolean visible) {
        this.emptyViewVisible = visible;
        checkEmpty();
    }

    private void checkEmpty() {
        // With no empty view set, the list's own visibility is left alone.
        if (emptyView == null) return;
        // Having no adapter counts as empty.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        // Exactly one of the two views is VISIBLE. While emptyViewVisible is false, the list stays
        // visible even with no rows.
        emptyView.setVisibility(empty && emptyViewVisible ? VISIBLE : GONE);
        setVisibility(empty && emptyViewVisible ? GONE : VISIBLE);
    }
}
