/*
 * Shows past Amazon Music searches as plain text rows over the list the constructor receives. It
 * keeps that list rather than copying it, so entries the caller adds or removes show after a
 * notify. A tap reports the row's search key, except on the row whose search type is empty, which
 * asks for the history to be cleared.
 */
package com.primemusic.lib.view.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;

import java.util.List;

/** Past searches, one a row; a last row that is no search of its own clears them. */
public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnHistoryClickListener {
        void onHistoryClick(String key);

        void onClearHistory();
    }

    private final Context context;
    private final List<PrimeMusicSearchHistoryItem> items;
    private OnHistoryClickListener listener;

    public SearchHistoryAdapter(Context context, List<PrimeMusicSearchHistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setPadding(24, 16, 24, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An anonymous ViewHolder is enough because binding casts itemView back to the TextView.
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PrimeMusicSearchHistoryItem item = items.get(position);
        ((TextView) holder.itemView).setText(item.searchKey);
        // the clear row is the one added without a search type
        final boolean clearRow = item.searchType.isEmpty();
        holder.itemView.setOnClickListener(v -> {
            // Taps made before a listener is set do nothing; the listener is read at tap time, so
            // setting it later needs no rebind.
            if (listener == null) return;
            if (clearRow) listener.onClearHistory();
            else listener.onHistoryClick(item.searchKey);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
