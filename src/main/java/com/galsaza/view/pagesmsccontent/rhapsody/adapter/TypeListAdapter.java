/*
 * Feeds a list with one padded text row per string, colouring the row at the selected index with
 * the theme's title colour and every other row with the primary text colour. setData and
 * setSelectedIndex each redraw the list.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import config.ThemeColors;

/** The drop-down list of kinds (a page's sections by title); the selected one is shown highlighted. */
public class TypeListAdapter extends BaseAdapter {
    private final Context context;
    private List<String> data;
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private int selectedIndex = -1;

    public TypeListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData, null data counts as zero rows, so getItem and getView are not reached.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 density-independent pixels in pixels, truncated: density 2.0 gives 24 px on each
        // side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(data.get(position));
        // Recycled rows are recoloured every time, so a row that was highlighted loses its colour
        // once it moves to another position.
        view.setTextColor(position == selectedIndex ? ThemeColors.titleColor : ThemeColors.textColorPrimary);
        return view;
    }
}
