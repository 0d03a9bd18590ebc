package com.galsaza.view.pagesmsccontent.qqfmlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of a QQ FM list, each showing its item's name. */
abstract class QQFMListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected List<T> items = new ArrayList<>();

    QQFMListAdapter(Context context) {
        this.context = context;
    }

    protected abstract String nameOf(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_xmly_new_row, parent, false);
        ((TextView) view.findViewById(R.id.vrow_title)).setText(nameOf(items.get(position)));
        return view;
    }
}
