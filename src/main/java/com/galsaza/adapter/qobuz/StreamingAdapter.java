/*
 * Shows streaming quality items as single-choice rows built from each QobuzStreamingItem's name,
 * bChecked and enable fields, and sends a row tap to one listener by position. setItems keeps the
 * given list itself, or an empty one for null, and getCount, getItem and getView all read that
 * list.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.util.TypedValue;

import com.galsaza.model.qobuz.QobuzStreamingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The streaming quality choices: each row its name, checked when chosen, greyed when the account
 * may not choose it. A tap goes to the page's listener, which ignores disabled rows.
 */
public class StreamingAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<QobuzStreamingItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public StreamingAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<QobuzStreamingItem> items) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is built on every call and convertView is not reused, so no state carries
        // over from one row to another.
        CheckedTextView row = new CheckedTextView(context);
        row.setPadding(16, 24, 16, 24);
        TypedValue checkMark = new TypedValue();
        // Resolves the theme's single-choice indicator, so the check mark matches the platform's
        // radio style.
        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, checkMark, true);
        row.setCheckMarkDrawable(checkMark.resourceId);
        QobuzStreamingItem item = items.get(position);
        row.setText(item.name);
        row.setChecked(item.bChecked);
        row.setAlpha(item.enable ? 1f : 0.4f);
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position);
        });
        return row;
    }
}
