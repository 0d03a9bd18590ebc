/*
 * Binds a list of items to rows that all inflate one layout. onCreateViewHolder inflates the
 * layout into a ViewHolder, and onBindViewHolder lets the subclass's convert fill the row, then
 * sets a click handler that reports the item to the listener. The listener may be set or replaced
 * at any time, because the handler reads it only when a tap happens.
 */
package com.zentalia.wiimu.common.widget.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.widget.adapter.recyclerview.holder.ViewHolder;

import java.util.List;

/** A list of one row layout; subclasses fill each row, a tap on a row goes to the listener. */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(ViewHolder holder, T item, int position);
    }

    private final Context context;
    private final int layoutId;
    private final List<T> data;
    private OnItemClickListener<T> listener;

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is the one bound here; the position given on click is the holder's adapter
        // position, read when the tap happens.
        T item = data.get(position);
        convert(holder, item, position);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder, item, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows.
        return data == null ? 0 : data.size();
    }
}
