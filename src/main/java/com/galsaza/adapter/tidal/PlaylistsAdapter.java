/*
 * Flattens Tidal groups into one list of entries, alongside a second list that holds each entry's
 * group type at the same index; setItems rebuilds both. getView shows an entry's name and reports
 * a tap with the entry's place in the flattened list and its group's type.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of Tidal's playlist collections or genres, group by group (each group shows
 * mShowNum of its entries, -1 all): a tap names the entry's place among all of them and the kind
 * of its group (mTrackType).
 */
public class PlaylistsAdapter extends BaseAdapter {

    public interface OnItemClickListener2 {
        void onItemClick(int position, String type);
    }

    private final Context context;
    private List<TidalWhatsNewMainItem> items = new ArrayList<>();
    private final List<TiDalMainBaseItem> rows = new ArrayList<>();
    private final List<String> rowTypes = new ArrayList<>();
    private OnItemClickListener2 itemClickListener;

    public PlaylistsAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TidalWhatsNewMainItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        rows.clear();
        rowTypes.clear();
        for (TidalWhatsNewMainItem group : this.items) {
            // Example: a group of 5 entries gives 5 rows with mShowNum -1, 3 rows with mShowNum 3,
            // 5 rows with mShowNum 10 and none with 0.
            int n = group.mShowNum < 0 ? group.mFeatureList.size() : Math.min(group.mShowNum, group.mFeatureList.size());
            rows.addAll(group.mFeatureList.subList(0, n));
            // Adding one type per added entry keeps rowTypes the same length as rows, so
            // rowTypes.get(position) in getView always matches its row.
            for (int i = 0; i < n; i++) rowTypes.add(group.mTrackType);
        }
    }

    public List<TidalWhatsNewMainItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TiDalMainBaseItem item = rows.get(position);
        View row = TidalRows.row(context, convertView, item.name, "", null);
        row.setOnClickListener(v -> {
            // The position counts across groups: if the first group adds 3 rows, the second
            // group's first entry is at position 3.
            if (itemClickListener != null) itemClickListener.onItemClick(position, rowTypes.get(position));
        });
        return row;
    }
}
