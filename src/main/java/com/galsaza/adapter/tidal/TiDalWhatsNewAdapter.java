/*
 * Feeds what's-new sections to an Android list view, one row per section showing only its name.
 * setItems replaces the backing list, getCount and getItem read it, and getView builds or reuses a
 * TidalRows row with no second line and no button.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

/** The sections of Tidal's what's new, one row each; the page handles taps on the list. */
public class TiDalWhatsNewAdapter extends BaseAdapter {

    private final Context context;
    private List<TiDalMainBaseItem> items = new ArrayList<>();

    public TiDalWhatsNewAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TiDalMainBaseItem> items) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing; the list is
        // kept by reference.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return TidalRows.row(context, convertView, items.get(position).name, "", null);
    }
}
