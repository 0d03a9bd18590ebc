/*
 * Shows category entries as plain text rows built in code, capped at maxCount, and lets an A-Z
 * index jump to the first entry that begins with a letter. setItems replaces the whole list.
 * getPositionForSection scans the full list, not only the capped rows, so it can return a position
 * at or beyond getCount.
 */
package com.galsaza.view.pagesmsccontent.radionet.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/** A category's entries (genres, countries, cities ...) by name, with the A-Z index's lookup. */
public class RadioItemAdapter extends BaseAdapter {

    private final Context context;
    private List<RadioItem> items = new ArrayList<>();

    /** maxCount: the most rows shown; -1 for all. */
    private final int maxCount;

    public RadioItemAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setItems(List<RadioItem> list) {
        // A null list becomes an empty one, so getCount and the lookups never see null. The given
        // list is kept as is, not copied.
        items = list != null ? list : new ArrayList<RadioItem>();
    }

    public List<RadioItem> getItems() {
        return items;
    }

    /** The first entry whose name starts with the letter, or -1. */
    public int getPositionForSection(char letter) {
        for (int i = 0; i < items.size(); i++) {
            String title = items.get(i).title;
            // The first letters are matched without regard to case: "jazz" matches 'J'. Null or
            // empty titles are skipped.
            if (title != null && title.length() > 0 && Character.toUpperCase(title.charAt(0)) == Character.toUpperCase(letter)) return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        // Any negative maxCount shows all entries and 0 shows none; for example, maxCount 6 with
        // 20 items gives 6 rows.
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
        // convertView is reused only when it is a TextView, because the rows are bare TextViews
        // with no layout.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(items.get(position).title);
        row.setTextColor(ThemeColors.textColorPrimary);
        // The padding values are raw pixels, not dp.
        row.setPadding(24, 24, 24, 24);
        return row;
    }
}
