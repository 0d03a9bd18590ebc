package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a Ximalaya list: cover, title and a second line. A row tap goes to onRowClick; a row
 * with an action (hasAction) shows a button that goes to onRowAction. While the list scrolls the
 * covers keep their placeholder; the page loads them when it comes to rest.
 */
public abstract class XmlyItemAdapter extends BaseAdapter {
    protected final Context context;
    protected List<XmlyNewBaseItem> items = new ArrayList<>();
    protected boolean scrolling;

    public XmlyItemAdapter(Context context) {
        this.context = context;
    }

    protected abstract String titleOf(XmlyNewBaseItem item);

    protected abstract String subtitleOf(XmlyNewBaseItem item);

    protected void onRowClick(int position) {
    }

    /** Whether the adapter takes row taps itself (else the list's item click gets them). */
    protected boolean handlesClicks() {
        return false;
    }

    protected boolean hasAction() {
        return false;
    }

    protected void onRowAction(int position) {
    }

    public int getPlaceholderResId() {
        return R.drawable.select_tabs_radiobtn_color;
    }

    public void setItems(List<XmlyNewBaseItem> items) {
        this.items = items == null ? new ArrayList<XmlyNewBaseItem>() : items;
    }

    public List<XmlyNewBaseItem> getItems() {
        return items;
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
        XmlyNewBaseItem item = items.get(position);
        ((TextView) view.findViewById(R.id.vrow_title)).setText(titleOf(item));
        ((TextView) view.findViewById(R.id.vrow_subtitle)).setText(subtitleOf(item));
        ((ImageView) view.findViewById(R.id.vicon)).setImageResource(getPlaceholderResId());
        View action = view.findViewById(R.id.vrow_action);
        action.setVisibility(hasAction() ? View.VISIBLE : View.GONE);
        action.setOnClickListener(v -> onRowAction(position));
        if (handlesClicks()) view.setOnClickListener(v -> onRowClick(position));
        return view;
    }
}
