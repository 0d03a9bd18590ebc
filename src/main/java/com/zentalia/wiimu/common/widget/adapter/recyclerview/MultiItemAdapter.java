/*
 * Shows a list of mixed items, each drawn by one of several delegates. A row's view type is the
 * index of the first delegate, in the order they were added, whose matches accepts the item; that
 * index then picks both the layout to inflate and the delegate that binds the row.
 */
package com.zentalia.wiimu.common.widget.adapter.recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.widget.adapter.recyclerview.base.RecyclerHolder;
import com.zentalia.wiimu.common.widget.adapter.recyclerview.delegate.ItemDelegate;

import java.util.ArrayList;
import java.util.List;

/** A list whose rows are drawn by the first delegate that takes each item. */
public class MultiItemAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {
    private final List<T> datas;
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();

    public MultiItemAdapter(List<T> datas) {
        this.datas = datas;
    }

    public MultiItemAdapter<T> addItemDelegate(ItemDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            // Earlier delegates win: with delegates A then B both accepting an item, the type is 0
            // and A draws it.
            if (delegates.get(i).matches(datas.get(position), position)) return i;
        }
        // Every item must be accepted by some delegate; otherwise this throws.
        throw new IllegalStateException("no delegate for row " + position);
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerHolder(LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        // The type is worked out again here, so the delegate is matched against the item as it is
        // at bind time.
        delegates.get(getItemViewType(position)).bind(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
