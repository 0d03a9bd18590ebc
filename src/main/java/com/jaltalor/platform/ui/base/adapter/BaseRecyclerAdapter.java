/*
 * Keeps the items in its own list and builds each row view with the ItemViewCreator a subclass
 * returns. Binding passes the item to views that implement ItemView and sets a row click that
 * reports position, view and item. It then calls onBound so subclasses can wire their own clicks.
 * clear and addAll change the list without notifying RecyclerView, so callers must send the change
 * notification themselves.
 */
package com.jaltalor.platform.ui.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A list adapter whose rows are views made by an ItemViewCreator and bound through ItemView. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;
    private ItemViewCreator creator;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    protected abstract ItemViewCreator getItemViewCreator();

    public interface ItemViewCreator {
        View createView(int viewType);
    }

    public abstract static class BaseItemViewCreator implements ItemViewCreator {
    }

    /** A row that shows one item. */
    public interface ItemView<T> {
        void bindData(int position, T data);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, View view, T data);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    public void clear() {
        data.clear();
    }

    public void addAll(Collection<? extends T> items) {
        data.addAll(items);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fetched on first use, then reused for every view type.
        if (creator == null) creator = getItemViewCreator();
        View view = creator.createView(viewType);
        // Rows take the full width and a height that fits their content, replacing any layout
        // params the creator set.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final View view = holder.itemView;
        // Views that don't implement ItemView are not bound here; subclasses can fill them in
        // onBound.
        if (view instanceof ItemView) ((ItemView<T>) view).bindData(position, data.get(position));
        view.setOnClickListener(v -> {
            // The captured position can be stale after items are removed, so a position past the
            // end is ignored instead of throwing.
            if (onItemClickListener != null && position < data.size())
                onItemClickListener.onItemClick(position, v, data.get(position));
        });
        onBound(position, view);
    }

    /** After the row at position is bound; subclasses wire their row's own clicks here. */
    protected void onBound(int position, View view) {
    }
}
