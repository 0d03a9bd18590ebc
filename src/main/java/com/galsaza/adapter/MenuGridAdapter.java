/*
 * Draws each MenuSlideItem as a centred TextView built in code, labelled with a skin string and
 * coloured by whether it is the selected position. The page sets the items and the selected
 * position and then redraws, since neither setter notifies; MenuListAdapter reuses getView and
 * label, changing only the gravity.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.local_music.LocalMusicUtils;
import com.zalsabex.SkinResources;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/** The source menu's grid of music sources, each named by the skin's text for it; one is highlighted. */
public class MenuGridAdapter extends BaseAdapter {

    protected final Context context;
    protected List<MenuSlideItem> items = new ArrayList<>();
    private int selectedPosition = -1;

    public MenuGridAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MenuSlideItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /** The text a row shows: the source's name, or the input's. */
    protected String label(MenuSlideItem item) {
        // Entries of the switch-mode group use their type directly as the skin key; all others map
        // their Key to a source name first.
        boolean input = item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP;
        return SkinResources.getString(input ? item.type : LocalMusicUtils.getSourceName(item.Key));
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
        // A convert view is reused only when it is a TextView; otherwise a fresh one is made.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 14dp in pixels, e.g. 28 px at a density of 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setText(label(items.get(position)));
        // Black is set for unselected rows so a recycled view loses the accent colour; -1
        // highlights nothing.
        text.setTextColor(position == selectedPosition ? ThemeColors.accentColor : Color.BLACK);
        return text;
    }
}
