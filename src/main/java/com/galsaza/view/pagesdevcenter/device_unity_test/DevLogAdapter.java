/*
 * Holds the diagnostics log lines in memory with the newest at index 0. addLog inserts at 0 and
 * reports only that insertion, so the list adds one row instead of redrawing all. Each row is a
 * bare TextView made in onCreateViewHolder and filled from the list by position.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The log lines of a speaker diagnostics page, newest first. */
class DevLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String> logs = new ArrayList<>();

    DevLogAdapter(Context context) {
        this.context = context;
    }

    public void addLog(String log) {
        // Like all RecyclerView change notices, addLog is meant for the main thread. Inserting at
        // index 0 shifts every older line down by one.
        logs.add(0, log);
        notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
        return new RecyclerView.ViewHolder(new TextView(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(logs.get(position));
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }
}
