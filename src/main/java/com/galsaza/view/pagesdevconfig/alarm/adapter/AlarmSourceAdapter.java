/*
 * Shows AlarmSourceTypeItem names, one item_alarm_choice row each. A tap reports only the row's
 * position, not the item, to an OnItemClickListener.
 */
package com.galsaza.view.pagesdevconfig.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;

import java.util.ArrayList;
import java.util.List;

/** The music sources an alarm can ring with, one row each by name. */
public class AlarmSourceAdapter extends RecyclerView.Adapter<AlarmSourceAdapter.SourceViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Only the title view of item_alarm_choice is used.
     */
    static class SourceViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SourceViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.alarm_choice_title);
        }
    }

    private final Context context;
    private List<AlarmSourceTypeItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public AlarmSourceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row.
     */
    public void setItems(List<AlarmSourceTypeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SourceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(SourceViewHolder holder, int position) {
        holder.title.setText(items.get(position).getName());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so it follows inserts and moves made since
            // binding. It is RecyclerView.NO_POSITION (-1) while the row is being removed, and
            // taps do nothing until a listener is set.
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
