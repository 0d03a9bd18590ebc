/*
 * Feeds the new releases grid one centred text cell per album, and reuses a recycled TextView when
 * the grid offers one.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

import java.util.ArrayList;
import java.util.List;

/** The new releases grid: one cell per album, its title over its artist. */
public class NewReleaseListAdapter extends BaseAdapter {
    private final Context context;
    private List<QobuzBaseItem> items = new ArrayList<>();

    public NewReleaseListAdapter(Context context, Fragment fragment) {
        this.context = context;
    }

    public void setItems(List<QobuzBaseItem> items) {
        // Keeps the caller's list, not a copy, and turns null into an empty list; the grid shows
        // the change only after notifyDataSetChanged.
        this.items = items == null ? new ArrayList<>() : items;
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
        // A recycled view is reused only if it is a TextView, otherwise a new one is made; either
        // way, gravity, padding and text are all set again below.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 16, 8, 16);
        QobuzBaseItem item = items.get(position);
        // Items of any other type get an empty artist, so the cell shows the title followed by an
        // empty second line.
        String artist = item instanceof QobuzNewReleasesItem ? ((QobuzNewReleasesItem) item).artist_name : "";
        cell.setText(item.title + "\n" + artist);
        return cell;
    }
}
