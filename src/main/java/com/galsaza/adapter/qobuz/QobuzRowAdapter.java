package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.search.SearchBoxItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Qobuz pages' lists and grids: one cell per item, its title over its second line
 * (an album's artist, a track's artist, a playlist's owner). A tap on the cell goes to the
 * adapter's click listener and the row's more button to its option listener, where the page set
 * one; otherwise the list's own item click gets the tap.
 */
abstract class QobuzRowAdapter extends BaseAdapter {
    final Context context;
    List<? extends QobuzBaseItem> items = new ArrayList<>();
    /** at most this many rows (-1: all) */
    int maxCount = -1;

    QobuzRowAdapter(Context context) {
        this.context = context;
    }

    void rows(List<? extends QobuzBaseItem> items) {
        this.items = items == null ? new ArrayList<QobuzBaseItem>() : items;
    }

    /** The cell's tap for that row, or null when the page set no listener. */
    View.OnClickListener clickOf(int position) {
        return null;
    }

    /** The cell's long tap for that row, or null. */
    View.OnLongClickListener longClickOf(int position) {
        return null;
    }

    /** The row's more button, or null for rows without one. */
    View.OnClickListener optionOf(int position) {
        return null;
    }

    @Override
    public int getCount() {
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
        LinearLayout row = new LinearLayout(context);
        TextView cell = new TextView(context);
        cell.setPadding(16, 20, 16, 20);
        QobuzBaseItem item = items.get(position);
        String second = secondLine(item);
        // the search page's first row is its search box (a tap opens the search field)
        String title = item instanceof SearchBoxItem ? SkinResources.getString("qobuz_Search") : item.title;
        cell.setText(second.isEmpty() ? title : title + "\n" + second);
        View.OnClickListener click = clickOf(position);
        if (click != null) cell.setOnClickListener(click);
        View.OnLongClickListener longClick = longClickOf(position);
        if (longClick != null) cell.setOnLongClickListener(longClick);
        row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View.OnClickListener option = optionOf(position);
        if (option != null) {
            TextView more = new TextView(context);
            more.setPadding(16, 20, 16, 20);
            more.setText("\u22EF");
            more.setOnClickListener(option);
            row.addView(more);
        }
        return row;
    }

    static String secondLine(QobuzBaseItem item) {
        String s = null;
        if (item instanceof QobuzNewReleasesItem) s = ((QobuzNewReleasesItem) item).artist_name;
        else if (item instanceof SearchTracksItem) s = ((SearchTracksItem) item).album_artist_name;
        else if (item instanceof NewReleaseDetailTracks) s = ((NewReleaseDetailTracks) item).performer_name;
        else if (item instanceof QobuzPlaylistItem) s = ((QobuzPlaylistItem) item).owner_name;
        return s == null ? "" : s;
    }
}
