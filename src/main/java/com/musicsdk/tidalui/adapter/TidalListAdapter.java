/*
 * Flattens a page's sections into one row list for a RecyclerView. buildRows pairs each row with
 * its section and either a String (title or biography) or an entry. setData and addData both
 * rebuild the rows but never notify the RecyclerView, so callers must do that. onBindViewHolder
 * draws strings itself and hands entries to TidalItemBinder to fill and wire.
 */
package com.musicsdk.tidalui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.musicsdk.tidalui.binder.TidalItemBinder;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a Tidal page: its sections one under the other, each under its title (a single
 * list, the lonely layout, has none), a biography as its text.
 */
public class TidalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final TidalItemBinder binder;
    /**
     * The lonely layout hides section titles but still shows biographies.
     */
    private final boolean lonelyLayout;
    private List<LPPlayMusicList> data = new ArrayList<>();
    /** per row: the section, and the entry (null for a section's title or biography) */
    private final List<Object[]> rows = new ArrayList<>();

    public TidalListAdapter(TidalItemBinder binder, boolean lonelyLayout) {
        this.binder = binder;
        this.lonelyLayout = lonelyLayout;
    }

    public List<LPPlayMusicList> getData() {
        return data;
    }

    public void setData(List<LPPlayMusicList> lists) {
        // Copies the outer list, but the sections stay shared with the caller, and addData appends
        // into the last of them.
        data = lists == null ? new ArrayList<LPPlayMusicList>() : new ArrayList<>(lists);
        buildRows();
    }

    /** Appends the entries of the next page to the last section. */
    public void addData(LPPlayMusicList more) {
        // With no sections yet, more becomes the only section. Otherwise its entries join the last
        // section: sections A and B plus a page of 10 leave B 10 longer. A page with a null list
        // adds nothing.
        if (data.isEmpty()) {
            data.add(more);
        } else if (more.getList() != null) {
            LPPlayMusicList last = data.get(data.size() - 1);
            if (last.getList() == null) last.setList(new ArrayList<LPPlayItem>());
            last.getList().addAll(more.getList());
        }
        buildRows();
    }

    /** The first entry's id, where a play of the whole list starts. */
    public String getStartTrackId() {
        // Scans sections in order, skipping null ones, empty ones and ones whose first entry is
        // null; returns "" if none qualify.
        for (LPPlayMusicList list : data) {
            if (list != null && list.getList() != null && !list.getList().isEmpty() && list.getList().get(0) != null) {
                return list.getList().get(0).getTrackId();
            }
        }
        return "";
    }

    private void buildRows() {
        rows.clear();
        for (LPPlayMusicList list : data) {
            if (list == null) continue;
            TidalHeader header = (TidalHeader) list.getHeader();
            // A section with a biography becomes one row, "title\nbio", and its entries are not
            // listed. The check comes before the lonely test, so the biography also shows in the
            // lonely layout.
            if (header != null && !TextUtils.isEmpty(header.getArtistBio())) {
                rows.add(new Object[]{list, header.getHeadLessTitle() + "\n" + header.getArtistBio()});
                continue;
            }
            // A title row is added only for a non-empty headless title.
            if (!lonelyLayout && header != null && !TextUtils.isEmpty(header.getHeadLessTitle())) {
                rows.add(new Object[]{list, header.getHeadLessTitle()});
            }
            if (list.getList() == null) continue;
            for (LPPlayItem item : list.getList()) {
                if (item != null) rows.add(new Object[]{list, item});
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(24, 24, 24, 24);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object[] row = rows.get(position);
        TextView view = (TextView) holder.itemView;
        // Rows are recycled, so both listeners are reset here; otherwise a title could keep the
        // taps of an entry drawn in the same view before.
        if (row[1] instanceof String) {
            view.setText((String) row[1]);
            final TidalHeader header = (TidalHeader) ((LPPlayMusicList) row[0]).getHeader();
            // Only a biography row is tappable; a plain title gets no click listener.
            view.setOnClickListener(header == null || TextUtils.isEmpty(header.getArtistBio()) ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.openBio(header.getHeadTitle(), header.getArtistBio());
                }
            });
            view.setOnLongClickListener(null);
        } else {
            LPPlayMusicList list = (LPPlayMusicList) row[0];
            // The index is the entry's place in its own section, found with indexOf, which returns
            // the first equal entry. Title rows are not counted. The cast needs every entry to be
            // a TidalPlayItem.
            binder.bind(view, list, (TidalPlayItem) row[1], list.getList().indexOf(row[1]));
        }
    }
}
