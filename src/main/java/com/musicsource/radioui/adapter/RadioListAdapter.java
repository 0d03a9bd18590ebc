/*
 * Flattens station groups into one row list for a RecyclerView and hands a tapped station to
 * RadioDataSource. setData rebuilds the rows, and each row holds its group and an index, so view
 * type and binding both read the same pair. A station's index is its position within its own
 * group.
 */
package com.musicsource.radioui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.musicsource.radioui.data.RadioDataSource;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio's stations. "Reveal" shows every group under its title; "Intact" shows the one list
 * given without titles. A tapped station plays its group from there.
 */
public class RadioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TITLE = 0, STATION = 1;
    private final RadioDataSource dataSource;
    private final boolean reveal;
    /** Each row: the group and the station's index in it, -1 for the group's title. */
    private final List<Object[]> rows = new ArrayList<>();

    public RadioListAdapter(RadioDataSource dataSource, String mode) {
        this.dataSource = dataSource;
        this.reveal = "Reveal".equals(mode);
    }

    public void setData(List<LPPlayMusicList> groups) {
        rows.clear();
        if (groups != null) {
            for (LPPlayMusicList g : groups) {
                // Null groups and groups without a station list add no rows.
                if (g == null || g.getList() == null) continue;
                // Example in Reveal mode: a group G1 with a header and two stations, then G2
                // without a header and one station, gives rows [G1,-1], [G1,0], [G1,1], [G2,0].
                // Any other mode drops the [G1,-1] title row.
                if (reveal && g.getHeader() != null) rows.add(new Object[]{g, -1});
                for (int i = 0; i < g.getList().size(); i++) rows.add(new Object[]{g, i});
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return (int) rows.get(position)[1] < 0 ? TITLE : STATION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Title rows get more top padding than station rows.
        row.setPadding(24, viewType == TITLE ? 24 : 12, 24, 12);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LPPlayMusicList group = (LPPlayMusicList) rows.get(position)[0];
        final int index = (int) rows.get(position)[1];
        TextView row = (TextView) holder.itemView;
        if (index < 0) {
            row.setText(group.getHeader().getHeadTitle());
            // Holders are reused between titles and stations, so a title row clears any listener a
            // station row left behind.
            row.setOnClickListener(null);
        } else {
            row.setText(group.getList().get(index).getTrackName());
            row.setOnClickListener((View v) -> dataSource.play(group, index));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
