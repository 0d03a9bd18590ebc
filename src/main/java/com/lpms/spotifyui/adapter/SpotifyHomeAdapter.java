/*
 * Flattens a list of music lists into rows, each a pair of a list and a position, so that one
 * RecyclerView shows the titles and entries of all the lists in order. setData rebuilds the rows
 * from a copy of the outer list, and appendData merges a further page into the last list and then
 * rebuilds. Binding reads a row's pair: a title row shows the header's title and takes no taps,
 * while an entry row shows its text and sends taps to the factory with the list and the position.
 */
package com.lpms.spotifyui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lpms.spotifyui.holder.SpotifyPlayContentHolderFactory;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a Spotify page: each list's title (where titles are shown), then its entries
 * ("name - artist" for a track); a tap on an entry goes to the holder factory.
 */
public class SpotifyHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final SpotifyPlayContentHolderFactory factory;
    private final boolean showTitles;
    /** each row: its list and its position there (-1 for the list's title) */
    private final List<Object[]> rows = new ArrayList<>();
    private List<LPPlayMusicList> lists = new ArrayList<>();

    public SpotifyHomeAdapter(SpotifyPlayContentHolderFactory factory, boolean showTitles) {
        this.factory = factory;
        this.showTitles = showTitles;
    }

    public void setData(List<LPPlayMusicList> lists) {
        rows.clear();
        // Only the outer list is copied; the inner lists stay shared. Example: two titled lists
        // with 3 and 2 entries give 7 rows: title, 0, 1, 2, title, 0, 1.
        this.lists = lists == null ? new ArrayList<LPPlayMusicList>() : new ArrayList<>(lists);
        if (lists == null) return;
        for (LPPlayMusicList list : lists) {
            if (list == null || list.getList() == null) continue;
            // A title row is added only when titles are on and the header's title is not empty. A
            // null list, or one with no entry list, gives no rows at all.
            if (showTitles && list.getHeader() != null && !TextUtils.isEmpty(list.getHeader().getHeadTitle())) {
                rows.add(new Object[]{list, -1});
            }
            for (int i = 0; i < list.getList().size(); i++) rows.add(new Object[]{list, i});
        }
    }

    public List<LPPlayMusicList> getData() {
        return lists;
    }

    /** The first list's header (null when nothing is loaded). */
    public LPPlayHeader getHeader() {
        for (LPPlayMusicList list : lists) if (list != null) return list.getHeader();
        return null;
    }

    /** The first list's first entry (null when it has none). */
    public LPPlayItem getFirstItem() {
        for (LPPlayMusicList list : lists) {
            if (list != null) return list.getList() == null || list.getList().isEmpty() ? null : list.getList().get(0);
        }
        return null;
    }

    /** A further page of the last list: its entries join that list. */
    public void appendData(LPPlayMusicList more) {
        if (more == null || more.getList() == null) return;
        List<LPPlayMusicList> all = new ArrayList<>(lists);
        all.remove(null);
        if (all.isEmpty()) {
            all.add(more);
        } else {
            // The entries are added to the last list object itself, which the caller's list also
            // holds. Before that, the first null entry is dropped so that the last list taken is a
            // real one.
            all.get(all.size() - 1).getList().addAll(more.getList());
        }
        setData(all);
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
        row.setPadding(24, 32, 24, 32);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LPPlayMusicList list = (LPPlayMusicList) rows.get(position)[0];
        // -1 marks a title row, as set in setData; any other value is the entry's index in its
        // list.
        final int index = (Integer) rows.get(position)[1];
        TextView view = (TextView) holder.itemView;
        if (index < 0) {
            view.setText(list.getHeader().getHeadTitle());
            view.setOnClickListener(null);
            return;
        }
        LPPlayItem item = list.getList().get(index);
        view.setText(TextUtils.isEmpty(item.getTrackArtist()) ? item.getTrackName() : item.getTrackName() + " - " + item.getTrackArtist());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                factory.open(list, index);
            }
        });
    }
}
