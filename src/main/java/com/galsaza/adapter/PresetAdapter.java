/*
 * Lists AlbumInfo preset slots in the alarm-choice row layout for a ListView. Each row's label is
 * its position plus one, followed by the slot's title. Rows whose iMoreStatus equals 1 show the
 * check mark. setData replaces the list and redraws.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.c.a.a.x.b_2;

/** A speaker's preset slots, numbered from 1, each with what it holds; the chosen one is checked. */
public class PresetAdapter extends BaseAdapter {

    /** Told which preset slot the user picked, with the speaker's slots as they were loaded. */
    public interface OnPresetSelectListener {
        void onPresetSelected(int index, List<b_2> list);
    }

    private final Context context;
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private List<AlbumInfo> data = new ArrayList<>();

    public PresetAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumInfo> data) {
        // Keeps the list it is given rather than copying it, and redraws at once.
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
        // Reuses the recycled row when the ListView offers one.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_alarm_choice, parent, false);
        // With info.title "Jazz", the row at position 0 reads "1  Jazz", with two spaces after the
        // number.
        AlbumInfo info = data.get(position);
        ((TextView) row.findViewById(R.id.alarm_choice_title)).setText((position + 1) + "  " + info.title);
        // Only an iMoreStatus of 1 shows the check; any other value removes it with GONE.
        row.findViewById(R.id.alarm_choice_check).setVisibility(info.iMoreStatus == 1 ? View.VISIBLE : View.GONE);
        return row;
    }
}
