package com.galsaza.adapter.deezer;

import android.widget.BaseAdapter;

import java.util.List;

/** Base of the Deezer pages' list adapters: a row tap or long press hands on its position and the list shown. */
public abstract class AdapterCallbacks extends BaseAdapter {

    public interface ItemClickListener<T> {
        void onItemClick(int position, List<T> items);
    }

    public interface ItemLongClickListener<T> {
        void onItemLongClick(int position, List<T> items);
    }

    @SuppressWarnings("rawtypes")
    protected ItemClickListener itemClickListener;
    @SuppressWarnings("rawtypes")
    protected ItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(ItemClickListener<?> listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener<?> listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
