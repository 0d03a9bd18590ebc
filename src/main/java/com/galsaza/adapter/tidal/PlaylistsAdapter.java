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
 * mShowNum of its entries, -1 all): a tap names the entry's place among all of them and its name.
 */
public class PlaylistsAdapter extends BaseAdapter {

    public interface OnItemClickListener2 {
        void onItemClick(int position, String name);
    }

    private final Context context;
    private List<TidalWhatsNewMainItem> items = new ArrayList<>();
    private final List<TiDalMainBaseItem> rows = new ArrayList<>();
    private OnItemClickListener2 itemClickListener;

    public PlaylistsAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TidalWhatsNewMainItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        rows.clear();
        for (TidalWhatsNewMainItem group : this.items) {
            int n = group.mShowNum < 0 ? group.mFeatureList.size() : Math.min(group.mShowNum, group.mFeatureList.size());
            rows.addAll(group.mFeatureList.subList(0, n));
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
            if (itemClickListener != null) itemClickListener.onItemClick(position, item.name);
        });
        return row;
    }
}
