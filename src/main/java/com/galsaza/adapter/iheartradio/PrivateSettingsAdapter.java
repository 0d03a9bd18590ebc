/*
 * Shows setting items as plain text rows. Headers (type 0) use the accent colour and other rows
 * the primary colour. A non-empty value is appended after the row's title. setCustomRadioState
 * writes the given state into the value of each item whose title matches the skin's
 * explicit-content string, then refreshes, so the new state appears at once.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.newiheartradio.SettingItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * The iHeartRadio settings rows: section headers (type 0) and rows (type 1) with their value; the
 * explicit-content row shows the state set by setCustomRadioState.
 */
public class PrivateSettingsAdapter extends BaseAdapter {

    private final Context context;
    private List<SettingItem> items = new ArrayList<>();
    private String customRadioState;

    public PrivateSettingsAdapter(Context context) {
        this.context = context;
    }

    public void setSettingItems(List<SettingItem> items) {
        // A null list becomes empty, so the count and lookups never see null.
        this.items = items != null ? items : new ArrayList<SettingItem>();
        notifyDataSetChanged();
    }

    /** The explicit-content row's value (On / Off). */
    public void setCustomRadioState(String state) {
        customRadioState = state;
        for (SettingItem item : items) {
            // Matching is by the displayed title from SkinResources, so it follows the current
            // skin's string; equals is called on each title, so titles must be non-null.
            if (item.title.equals(com.zalsabex.SkinResources.getString("iheartradio_Explicit_Content"))) item.value = state;
        }
        notifyDataSetChanged();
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 0 counts as a normal row.
        return items.get(position).type == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        SettingItem item = items.get(position);
        // A null value is treated as empty, and then the row shows only the title. Example: title
        // "Quality" with value "High" shows "Quality    High", while a null value shows "Quality".
        String value = item.value == null ? "" : item.value;
        row.setText(value.length() == 0 ? item.title : item.title + "    " + value);
        row.setTextColor(item.type == 0 ? ThemeColors.accentColor : ThemeColors.textColorPrimary);
        row.setPadding(24, 24, 24, 24);
        return row;
    }
}
