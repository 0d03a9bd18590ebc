/*
 * Feeds a list view from one list of TuneIn items: setItems swaps that list and asks for a redraw,
 * getView fills a recycled row from it, and the more button passes its row position plus the
 * current list to the select listener. The adapter type and alarm mode are read only when a row is
 * bound, so they shape rows drawn after they are set.
 */
package com.galsaza.action.tune.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.tunein.TuneInItem;
import com.utils.glide.GlideMgtUtil;
import com.zalsabex.SkinResources;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a TuneIn level: title, cover (the item's app icon on the main page, else its image) and,
 * for a station outside alarm mode, a more button that hands the row to the select listener.
 */
public class TuneBrowseAdapter extends BaseAdapter {

    public enum TuneBroweAdapterType { TYPE_MAIN, TYPE_TUNE_SEARCH }

    public interface OnItemSelectListener {
        void onItemSelected(int position, List<TuneInItem> list);
    }

    private final Context context;
    private List<TuneInItem> items = new ArrayList<TuneInItem>();
    private boolean alarmMode;
    private TuneBroweAdapterType adapterType;
    private OnItemSelectListener selectListener;

    public TuneBrowseAdapter(Context context) {
        this.context = context;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setAdapterType(TuneBroweAdapterType type) {
        adapterType = type;
    }

    public List<TuneInItem> getItems() {
        return items;
    }

    public void setItems(List<TuneInItem> list) {
        // A null list becomes an empty one so getCount and getView never meet null; a non-null
        // list is kept as given, not copied.
        items = list == null ? new ArrayList<TuneInItem>() : list;
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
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
    public View getView(final int position, View row, ViewGroup parent) {
        // A recycled row is reused when offered; title, cover, button visibility and click handler
        // are all set again below, so nothing from the row's earlier item is left.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_tune_browse, parent, false);
        }
        TuneInItem item = items.get(position);
        ImageView cover = row.findViewById(R.id.bar_cover);
        TextView title = row.findViewById(R.id.bar_title);
        ImageView more = row.findViewById(R.id.vmore);
        title.setText(item.title);
        title.setTextColor(ThemeColors.titleColor);
        // The skin icon is tried only for TYPE_MAIN rows that name one; when it yields null, or
        // for any other type including an unset one, item.image is loaded instead.
        Drawable icon = adapterType == TuneBroweAdapterType.TYPE_MAIN && item.icon != null
                ? SkinResources.getDrawable(item.icon) : null;
        if (icon != null) {
            cover.setImageDrawable(icon);
        } else {
            GlideMgtUtil.loadStringRes(context, cover, item.image, GlideMgtUtil.defConfig, null);
        }
        // Only items of type audio count as stations; in alarm mode even their more button is
        // hidden.
        boolean station = "audio".equals(item.type);
        more.setVisibility(station && !alarmMode ? View.VISIBLE : View.GONE);
        // The position is fixed when the row is bound, but items is read at tap time, so the
        // listener gets whatever list is held then.
        more.setOnClickListener(v -> {
            if (selectListener != null) selectListener.onItemSelected(position, items);
        });
        return row;
    }
}
