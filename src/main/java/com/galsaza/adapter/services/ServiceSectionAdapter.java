/*
 * Flattens the visible sections into one row list, where each entry pairs a section with an item
 * index, or with -1 for the section's title. getView builds either a title row or a
 * name-and-switch row from that pair. A switch tap passes the item's index within its section and
 * that section's item list to the listener. The switch then shows the item's bOpen again, so it
 * reflects whatever state the listener left in the model.
 */
package com.galsaza.adapter.services;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.local_music.MenuSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The content settings' list: each visible section's title, then its sources, each with a switch
 * that shows it on the source menu or hides it. A flipped switch tells the listener the row's
 * position in its section and the section's items.
 */
public class ServiceSectionAdapter extends BaseAdapter {

    public interface OnSectionItemListener {
        void onSwitchChanged(int position, List<MainItem> items);

        void onSettingClick(int position);
    }

    private final Context context;
    /** per row: the section, and the item's index in it (-1 for the section's title) */
    private final List<Object[]> rows = new ArrayList<>();
    private OnSectionItemListener listener;

    public ServiceSectionAdapter(Context context) {
        this.context = context;
    }

    public void setSections(List<MenuSection> sections) {
        rows.clear();
        // sections must not be null, and hidden sections add no rows. Example: section A visible
        // with two items, B hidden, and C visible with one item give five rows: A's title, A0, A1,
        // C's title and C0.
        for (MenuSection section : sections) {
            if (!section.visible) continue;
            rows.add(new Object[]{section, -1});
            for (int i = 0; i < section.items.size(); i++) {
                rows.add(new Object[]{section, i});
            }
        }
    }

    public void setOnSectionItemListener(OnSectionItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        Object[] row = rows.get(position);
        int index = (Integer) row[1];
        return index < 0 ? ((MenuSection) row[0]).title : ((MenuSection) row[0]).items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] row = rows.get(position);
        final MenuSection section = (MenuSection) row[0];
        final int index = (Integer) row[1];
        // Converts 12dp to pixels for the screen's density, used as the padding on every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        TextView name = new TextView(context);
        name.setPadding(pad, pad, pad, pad);
        if (index < 0) {
            name.setText(section.title);
            return name;
        }
        MainItem item = section.items.get(index);
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        name.setText(item.Name);
        // A weight of 1 with zero width lets the name take whatever space the switch leaves.
        line.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Switch open = new Switch(context);
        open.setChecked(item.bOpen);
        open.setOnClickListener(v -> {
            if (listener != null) listener.onSwitchChanged(index, section.items);
            // Resets the switch to the model's value, which undoes its own toggle unless the
            // listener changed bOpen.
            open.setChecked(item.bOpen);
        });
        line.addView(open);
        return line;
    }
}
