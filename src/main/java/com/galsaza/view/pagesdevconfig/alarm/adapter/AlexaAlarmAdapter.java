/*
 * Shows AlarmStatusInfoItem alarms as single-line item_alarm_choice rows. A tap reports the row's
 * position to an OnAlarmClickListener.
 */
package com.galsaza.view.pagesdevconfig.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;

import java.util.ArrayList;
import java.util.List;

/** The voice-assistant alarms of a speaker, one row each: its time and the source it rings with. */
public class AlexaAlarmAdapter extends RecyclerView.Adapter<AlexaAlarmAdapter.AlarmViewHolder> {

    public interface OnAlarmClickListener {
        void onItemClick(int position);
    }

    /**
     * Only the title view of item_alarm_choice is used.
     */
    static class AlarmViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        AlarmViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.alarm_choice_title);
        }
    }

    private final Context context;
    private List<AlarmStatusInfoItem> data = new ArrayList<>();
    private OnAlarmClickListener listener;

    public AlexaAlarmAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null becomes an empty list. No redraw is requested, so the caller notifies after this.
     */
    public void setData(List<AlarmStatusInfoItem> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void setOnItemClickListener(OnAlarmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmViewHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(AlarmViewHolder holder, int position) {
        AlarmStatusInfoItem item = data.get(position);
        // Prefers the local time, falling back to the raw time only when the local one is empty.
        String time = item.getLocalTime().isEmpty() ? item.getTime() : item.getLocalTime();
        // The source follows after two spaces when present: time "07:30" with source "Radio" reads
        // "07:30  Radio", and an empty source leaves just "07:30".
        holder.title.setText(item.getSource().isEmpty() ? time : time + "  " + item.getSource());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so it reflects later moves. Nothing happens until
            // a listener is set.
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
