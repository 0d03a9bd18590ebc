/*
 * Shows StationItem2 entries as item_xmly_new_row rows, setting only the title line. On tab 1 a
 * ClassifyCategory shows its name field; on any other tab, or for items of another class, the
 * item's title is shown. setTab and setData only store their values, so the list shows the change
 * at the next redraw.
 */
package com.galsaza.adapter.qingting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.model.ClassifyCategory;
import com.galsaza.model.model.StationItem2;

import java.util.ArrayList;
import java.util.List;

/** QingTing's main list: station groups (tab 0) or program categories (tab 1). */
public class StationAdapter extends BaseAdapter {
    private final Context context;
    private List<StationItem2> data = new ArrayList<>();
    private int tab;

    public StationAdapter(Context context) {
        this.context = context;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setData(List<StationItem2> data) {
        // Null becomes an empty list, so getCount returns 0 instead of failing.
        this.data = data == null ? new ArrayList<StationItem2>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_xmly_new_row, parent, false);
        StationItem2 item = data.get(position);
        // Example: on tab 1 a ClassifyCategory shows its name, while on tab 0 the same item shows
        // its title.
        String name = tab == 1 && item instanceof ClassifyCategory ? ((ClassifyCategory) item).name : item.title;
        ((TextView) view.findViewById(R.id.vrow_title)).setText(name);
        return view;
    }
}
