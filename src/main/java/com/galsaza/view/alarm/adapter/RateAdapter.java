/*
 * Shows the RateItem list given to setData, one row per item, with each row's label and a check
 * mark when its checked flag is 1. setData swaps in the list and redraws at once.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.alarm.bean.RateItem;

import java.util.ArrayList;
import java.util.List;

/** The week days of the repeat chooser, each with a check mark when set. */
public class RateAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so the adapter has no rows before the first setData.
     */
    private List<RateItem> data = new ArrayList<>();

    public RateAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RateItem> data) {
        this.data = data;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_alarm_choice, parent, false);
        RateItem item = data.get(position);
        ((TextView) row.findViewById(R.id.alarm_choice_title)).setText(item.label);
        // Only a flag of exactly 1 shows the check; any other value hides it. The hide is needed
        // because a recycled view may have shown a checked day.
        row.findViewById(R.id.alarm_choice_check).setVisibility(item.checked == 1 ? View.VISIBLE : View.GONE);
        return row;
    }
}
