/*
 * Lists b_2 preset slots in a RecyclerView, numbering each from 1 and naming it from the item's a
 * field. Each bind decides whether a slot is playing now by matching its name against queueName
 * and its e_3 against source. The result goes into the static playingPosition, which all instances
 * share. The check shows on the playing slot and on selectedPosition. Only setSelectedPosition
 * redraws, so callers must set the items, queue name and source before a redraw.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;

import org.teleal.cling.c.a.a.x.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A speaker's preset slots, numbered from 1, with what each holds. The slot whose queue plays now
 * (queue name and source) is marked, as is the slot last chosen.
 */
public class PresetListAdapter extends RecyclerView.Adapter<PresetListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int pos, b_2 item);
    }

    /** The slot that plays now, as the last binding found it; -1 for none. */
    public static int playingPosition = -1;
    /** The slot last chosen to play; -1 for none. */
    public static int savedPosition = -1;

    private final Context context;
    private List<b_2> items = new ArrayList<>();
    /**
     * An empty queueName means no slot counts as playing.
     */
    private String queueName = "";
    private String source = "";
    /**
     * The slot marked as chosen in this adapter; -1 marks none.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public PresetListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<b_2> items) {
        // Keeps the given list and does not redraw.
        this.items = items;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName == null ? "" : queueName;
    }

    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_alarm_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final b_2 item = items.get(position);
        // Cuts the name at the first "_#~": "Morning_#~7" shows as "Morning", and a name without
        // the marker shows whole.
        String name = item.a.contains("_#~") ? item.a.substring(0, item.a.indexOf("_#~")) : item.a;
        holder.title.setText((position + 1) + "  " + name);
        // queueName "Morning", name "Morning Mix", source "usb" and e_3 "USB" count as playing,
        // because it is a prefix match and the source check ignores case.
        boolean playing = !queueName.isEmpty() && name.startsWith(queueName) && source.equalsIgnoreCase(item.e_3);
        // playingPosition is only updated for rows being bound, and it is cleared only when this
        // same position held it, so it reflects the bindings done so far.
        if (playing) playingPosition = position;
        else if (playingPosition == position) playingPosition = -1;
        holder.check.setVisibility(playing || position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is captured at bind time; RecyclerView rebinds a row when it is shown
            // again.
            if (listener != null) listener.onItemClick(position, item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final View check;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.alarm_choice_title);
            check = view.findViewById(R.id.alarm_choice_check);
        }
    }
}
