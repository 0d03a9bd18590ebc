/*
 * Flattens a list of groups into one scrolling list: each group gives a heading row with its
 * mTrackType, then as many entry rows as shown allows. getCount sums these, and getView walks the
 * groups with a running offset to find which group and which row a position falls on. A group
 * whose mTrackType is "tracks", in any case, sends its taps to the action listener and gives its
 * entries a "..." button. Every other group sends taps to the click listener, and its entries have
 * no button.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tidal lists in groups (a group's kind and its entries, mCurrList, mShowNum of them shown): a
 * group's heading row opens the whole group (ItemClickListener), an entry's "..." button its
 * options (ItemActionListener, with the group's entries).
 */
public class WhatsNewAdapter extends BaseAdapter {

    /** A group of albums: its heading opens it whole, an entry opens itself (its place in the group, the group's kind). */
    public interface ItemClickListener {
        void onMoreClick(int position, TidalWhatsNewMainItem group);

        void onItemClick(int position, String type);
    }

    /** A group of tracks: its heading opens it whole, a track plays, its "..." opens its options. */
    public interface ItemActionListener {
        void onMenuClick(int position, List<TiDalTracksBaseItem> entries);

        void onTrackClick(int position, String type);

        void onMoreClick(int position, TidalWhatsNewMainItem group);
    }

    private final Context context;
    private List<TidalWhatsNewMainItem> data = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private ItemActionListener itemActionListener;

    public WhatsNewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TidalWhatsNewMainItem> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public List<TidalWhatsNewMainItem> getData() {
        return data;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemActionListener(ItemActionListener listener) {
        itemActionListener = listener;
    }

    /**
     * How many entries a group shows: all of them when mShowNum is negative, else at most
     * mShowNum; e.g. mShowNum 3 with 5 entries gives 3.
     */
    private int shown(TidalWhatsNewMainItem group) {
        return group.mShowNum < 0 ? group.mCurrList.size() : Math.min(group.mShowNum, group.mCurrList.size());
    }

    @Override
    public int getCount() {
        int n = 0;
        // Each group counts its heading plus its shown entries; groups showing 3 and 2 give
        // 1+3+1+2 = 7 rows, and an empty data list gives 0.
        for (TidalWhatsNewMainItem group : data) n += 1 + shown(group);
        return n;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, since a flat position maps to a heading or an entry only
        // through the walk in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static boolean isTracks(TidalWhatsNewMainItem group) {
        return "tracks".equalsIgnoreCase(group.mTrackType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Trace with groups showing 3 and 2: position 0 is group 0's heading, 1 to 3 are its
        // entries 0 to 2, 4 is group 1's heading, and 6 is its entry 1.
        int p = position;
        for (int g = 0; g < data.size(); g++) {
            final TidalWhatsNewMainItem group = data.get(g);
            // Final copies are needed because the click lambdas below capture them, and the loop
            // counter changes.
            final int groupIndex = g;
            if (p == 0) {
                View row = TidalRows.row(context, convertView, group.mTrackType, "", null);
                row.setOnClickListener(v -> {
                    if (isTracks(group)) {
                        // The heading tap passes the group's index in data, not a flat list
                        // position.
                        if (itemActionListener != null) itemActionListener.onMoreClick(groupIndex, group);
                    } else if (itemClickListener != null) {
                        itemClickListener.onMoreClick(groupIndex, group);
                    }
                });
                return row;
            }
            p--;
            if (p < shown(group)) {
                final int entry = p;
                TiDalTracksBaseItem item = group.mCurrList.get(entry);
                View.OnClickListener more = !isTracks(group) ? null : v -> {
                    // Passes the entry's index within its group and the group's whole mCurrList,
                    // including entries past the shown count.
                    if (itemActionListener != null) itemActionListener.onMenuClick(entry, group.mCurrList);
                };
                View row = TidalRows.row(context, convertView, item.title, TidalRows.subtitle(item), more);
                row.setOnClickListener(v -> {
                    if (isTracks(group)) {
                        // Entry taps pass the entry's index within its group and the group's
                        // mTrackType.
                        if (itemActionListener != null) itemActionListener.onTrackClick(entry, group.mTrackType);
                    } else if (itemClickListener != null) {
                        itemClickListener.onItemClick(entry, group.mTrackType);
                    }
                });
                return row;
            }
            p -= shown(group);
        }
        // Reached only when position is at or past getCount; a blank row is returned instead of
        // throwing.
        return TidalRows.row(context, convertView, "", "", null);
    }
}
