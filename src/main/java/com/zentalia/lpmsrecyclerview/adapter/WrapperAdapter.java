/*
 * Passes view types, holder creation, binding and the row count straight to the wrapped adapter.
 * It also relays the wrapped adapter's change events to the list, with positions shifted by
 * headerCount(). A subclass that adds rows above the inner ones therefore overrides headerCount
 * and its own position mapping, and the notifications stay correct. The observer is registered in
 * the constructor and is never removed.
 */
package com.zentalia.lpmsrecyclerview.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Shows the rows of the adapter it wraps; the list's notifications go through it. */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @SuppressWarnings({"rawtypes"})
    protected final RecyclerView.Adapter inner;

    public WrapperAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner) {
        this.inner = inner;
        // Without this relay, changes to the inner adapter's data would never reach the
        // RecyclerView, which observes only this adapter.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Example: with 2 headers, a move from inner row 3 to inner row 5 is reported as a
                // move from 5 to 7; itemCount is not passed on.
                notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount());
            }
        });
    }

    /** The rows shown above the wrapped adapter's first row. */
    protected int headerCount() {
        // 0 here keeps the relayed positions equal to the inner ones.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }
}
