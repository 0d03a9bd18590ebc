/*
 * Shows the list given at construction as is: the adapter keeps the caller's list, and getData
 * hands back that same list so a tapped position can be looked up in it.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.alarm.bean.AlarmMusicSource;

import java.util.List;

/** The music sources an alarm can play from, one title a row. */
public class AlarmMusicSourceAdapter extends BaseAdapter {

    private final Context context;
    private final List<AlarmMusicSource> data;

    public AlarmMusicSourceAdapter(Context context, List<AlarmMusicSource> data) {
        this.context = context;
        this.data = data;
    }

    public List<AlarmMusicSource> getData() {
        return data;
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
        // Reuses a recycled row when one is given; each row shows only its source's title, in the
        // item_alarm_choice layout that the repeat days also use.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_alarm_choice, parent, false);
        ((TextView) row.findViewById(R.id.alarm_choice_title)).setText(data.get(position).getTitle());
        return row;
    }
}
