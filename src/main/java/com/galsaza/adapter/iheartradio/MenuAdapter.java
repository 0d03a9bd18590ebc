/*
 * Lists menu entries as plain text rows built in code. The row whose title equals selectedTitle is
 * coloured with the theme accent, and every other row uses the primary text colour. setItems
 * replaces the list and refreshes it. setSelectedTitle only stores the title, so the highlight
 * moves at the next redraw.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.newiheartradio.IHeartMenuItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/** The iHeartRadio main page's slide-out menu; the row with the selected title is highlighted. */
public class MenuAdapter extends BaseAdapter {

    private final Context context;
    private List<IHeartMenuItem> items = new ArrayList<>();
    private String selectedTitle;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<IHeartMenuItem> items) {
        // A null list becomes empty, so getCount never dereferences null.
        this.items = items != null ? items : new ArrayList<IHeartMenuItem>();
        notifyDataSetChanged();
    }

    public List<IHeartMenuItem> getItems() {
        return items;
    }

    /**
     * No refresh happens here; the new highlight appears only when the rows are next drawn.
     */
    public void setSelectedTitle(String title) {
        selectedTitle = title;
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
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        IHeartMenuItem item = items.get(position);
        row.setText(item.title);
        // equals is called on item.title, so each item needs a non-null title. A null
        // selectedTitle matches no row.
        row.setTextColor(item.title.equals(selectedTitle) ? ThemeColors.accentColor : ThemeColors.textColorPrimary);
        // These padding values are raw pixels, not density-independent units.
        row.setPadding(24, 24, 24, 24);
        return row;
    }
}
