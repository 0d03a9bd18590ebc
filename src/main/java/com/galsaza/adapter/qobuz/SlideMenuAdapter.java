/*
 * Draws the slide menu as one TextView per entry. The entry whose title matches selectedTitle gets
 * its selected icon, and a tap's position goes to the listener.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzMenuItem;

import java.util.ArrayList;
import java.util.List;

/** The Qobuz page's slide menu: one row per entry, the chosen entry with its selected icon. */
public class SlideMenuAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<QobuzMenuItem> items = new ArrayList<>();
    private String selectedTitle = "";
    private OnItemClickListener listener;

    public SlideMenuAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<QobuzMenuItem> items) {
        this.items = items;
    }

    public void selectByTitle(String title) {
        // Nothing is redrawn here; the icons change on the next getView, so callers refresh the
        // list after choosing an entry.
        selectedTitle = title;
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
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        QobuzMenuItem item = items.get(position);
        row.setPadding(24, 24, 24, 24);
        row.setText(item.title);
        // Matching is by exact title: entries that share a title all show as selected, and a null
        // selectedTitle selects none.
        int icon = item.title.equals(selectedTitle) ? item.selectedIconRes : item.defaultIconRes;
        // The icon goes on the left, and the zeros leave the other three sides without drawables.
        row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        // Set on every call, so a recycled row reports the position it now shows.
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position);
        });
        return row;
    }
}
