/*
 * Base of the TuneIn list adapters: subclasses fill rows and set playingId, and this class makes
 * one plain TextView per row and binds its text, selection and taps. Each row's Runnables carry
 * what it opens, so binding never needs to know which list the row belongs to.
 */
package com.zentalia.tuneIn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of text for the TuneIn lists: a section header or an entry. Each row keeps what a tap on
 * it opens; the entry whose guide id is playing is shown selected.
 */
abstract class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A row with a null guide id is never shown selected; a null Runnable gives no tap or long
     * press.
     */
    static class Row {
        final String text;
        final String guideId;
        final Runnable onClick;
        final Runnable onLongClick;

        Row(String text, String guideId, Runnable onClick, Runnable onLongClick) {
            this.text = text;
            this.guideId = guideId;
            this.onClick = onClick;
            this.onLongClick = onLongClick;
        }
    }

    protected final Context context;
    protected final List<Row> rows = new ArrayList<>();
    /**
     * Compared with equals against each row's guide id at bind time.
     */
    protected String playingId;
    protected View rootView;

    RowAdapter(Context context) {
        this.context = context;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // Padding is in pixels, as setPadding takes it.
        text.setPadding(24, 24, 24, 24);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Row row = rows.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(row.text);
        // Example: with playingId "s123", only rows whose guide id is "s123" are selected; a null
        // playingId selects none.
        text.setSelected(row.guideId != null && row.guideId.equals(playingId));
        // Setting null when a row has no action clears any listener a reused view kept from an
        // earlier row.
        text.setOnClickListener(row.onClick == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                row.onClick.run();
            }
        });
        text.setOnLongClickListener(row.onLongClick == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                row.onLongClick.run();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
