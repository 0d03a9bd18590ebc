/*
 * Shows SourceItemBase rows in item_alarm_choice, titled by name. The check view is visible only
 * on a PresetItemSpotify whose isChecked is true, and taps report the row's position to an
 * OnItemClickListener.
 */
package com.galsaza.view.pagesdevconfig.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;

/**
 * A speaker's presets of one source, offered as the alarm sound: one row each by name, the one
 * the alarms ring with checked.
 */
public class SpotifyPresetAdapter extends RecyclerView.Adapter<SpotifyPresetAdapter.PresetViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        /**
         * Public so that code outside the adapter can reach a row's check view.
         */
        public final View checkView;

        PresetViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.alarm_choice_title);
            checkView = row.findViewById(R.id.alarm_choice_check);
        }
    }

    private final Context context;
    private List<SourceItemBase> items = new ArrayList<>();
    private OnItemClickListener listener;
    /** The source the presets come from (1 Spotify, 2 iHeartRadio). */
    private int sourceType;

    public SpotifyPresetAdapter(Context context) {
        this.context = context;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Keeps the caller's list itself and requests no redraw, so the caller notifies after setting
     * it.
     */
    public void setItems(List<SourceItemBase> items) {
        this.items = items;
    }

    /**
     * Returns the same list the rows are drawn from, so changing an item's isChecked through it
     * shows once the rows are rebound.
     */
    public List<SourceItemBase> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PresetViewHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, int position) {
        SourceItemBase item = items.get(position);
        // Any item that is not a PresetItemSpotify counts as unchecked and is titled by its Name
        // instead of PresetName.
        boolean checked = item instanceof PresetItemSpotify && ((PresetItemSpotify) item).isChecked;
        holder.title.setText(item instanceof PresetItemSpotify ? ((PresetItemSpotify) item).PresetName : item.Name);
        // Visibility is set both ways on every bind, because a reused row may still show a
        // previous item's check.
        holder.checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so it stays correct after moves. With no listener
            // set, a tap does nothing.
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
