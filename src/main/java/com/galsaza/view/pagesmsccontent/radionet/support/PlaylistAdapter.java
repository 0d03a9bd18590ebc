package com.galsaza.view.pagesmsccontent.radionet.support;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/** The main page's category grids (genres, topics, countries ...): each entry by name. */
public class PlaylistAdapter extends BaseAdapter {

    private final Context context;
    private List<RadioItem> items = new ArrayList<>();

    /** maxCount: the most rows shown; -1 for all. */
    private final int maxCount;

    public PlaylistAdapter(Context context, String kind, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setItems(List<RadioItem> list) {
        items = list != null ? list : new ArrayList<RadioItem>();
    }

    public List<RadioItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return maxCount < 0 ? items.size() : Math.min(maxCount, items.size());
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
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(items.get(position).title);
        row.setTextColor(ThemeColors.textColorPrimary);
        row.setPadding(24, 24, 24, 24);
        return row;
    }
}
