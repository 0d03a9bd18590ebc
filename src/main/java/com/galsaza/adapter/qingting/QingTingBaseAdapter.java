/*
 * Base class for QingTing lists. Subclasses fill the shared items list and may override
 * subtitleOf, hasAction and onAction. getView inflates or reuses an item_xmly_new_row row, then
 * binds its title, subtitle, action button and long press. The action button is visible only when
 * hasAction returns true, and its taps go to onAction with the row's position.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.model.StationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a QingTing list: title and second line, a play button when the list has an action
 * (onAction), and a long press handed to the long-click listener.
 */
public abstract class QingTingBaseAdapter<T extends StationItem> extends BaseAdapter {
    protected final Context context;
    /**
     * This field is protected so subclasses can replace the list; it starts empty so getCount
     * works before any data arrives.
     */
    protected List<T> items = new ArrayList<>();
    private OnItemLongClickListener longClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, StationItem station);
    }

    public QingTingBaseAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Defaults to the item's artist; a subclass can override it to show another field on the
     * second line.
     */
    protected String subtitleOf(T item) {
        return item.artist;
    }

    protected void onRowClick(int position) {
    }

    /** The row's play button; a list without one returns false. */
    protected boolean onAction(int position) {
        return false;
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
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_xmly_new_row, parent, false);
        T item = items.get(position);
        ((TextView) view.findViewById(R.id.vrow_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.vrow_subtitle)).setText(subtitleOf(item));
        View action = view.findViewById(R.id.vrow_action);
        // hasAction defaults to false, so the button stays hidden unless a subclass overrides it;
        // the click handler is attached either way.
        action.setVisibility(hasAction() ? View.VISIBLE : View.GONE);
        action.setOnClickListener(v -> onAction(position));
        view.setOnLongClickListener(v -> {
            // Returning false when no listener is set lets the long press pass on to other
            // handlers; returning true consumes it.
            if (longClickListener == null) return false;
            // The item is looked up at press time, so the current list is used.
            longClickListener.onItemLongClick(position, items.get(position));
            return true;
        });
        return view;
    }

    protected boolean hasAction() {
        return false;
    }
}
