/*
 * Fills a grid with plain TextView cells built in code, with no layout file. Each cell shows the
 * SkinResources string for its MenuSlideItem type. A tap hands that same type to the
 * AdapterSelectListener. setData replaces the list and redraws.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.model.MenuSlideItem;
import com.zalsabex.SkinResources;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/** A grid of a speaker's sources, each named by the skin's text for its type; a tap tells the listener the type. */
public class SimpleSourceAdapter extends RecyclerView.Adapter<SimpleSourceAdapter.Holder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 before setData is called.
     */
    private List<MenuSlideItem> data = new ArrayList<>();
    private AdapterListenerHolder.AdapterSelectListener selectListener;

    public SimpleSourceAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MenuSlideItem> data) {
        // A null list becomes an empty one.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setSelectListener(AdapterListenerHolder.AdapterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // Converts 14dp to pixels; at a density of 2.0 that is 28, and the cast drops any
        // fraction.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        // The text color is read when the cell is created, so a later change to ThemeColors only
        // affects new cells.
        text.setTextColor(ThemeColors.textColorPrimary);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MenuSlideItem item = data.get(position);
        // item.type is both the key for the text and the value passed to the listener.
        holder.text.setText(SkinResources.getString(item.type));
        holder.text.setOnClickListener(v -> {
            if (selectListener != null) selectListener.onSelect(item.type);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
