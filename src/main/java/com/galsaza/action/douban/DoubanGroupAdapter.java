/*
 * Flattens a list of Douban channel groups into one scrolling list of rows, each group's header
 * row followed by one row per channel. setGroups only stores the list; the row table in rows is
 * rebuilt in refresh, so refresh must run after setGroups (or after the group list changes) before
 * getCount, getItem and getView reflect it. Each row is an index pair into groups, and getView
 * uses it to fill one shared layout as a header or as a channel with an optional preset button.
 */
package com.galsaza.action.douban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The Douban channels by group: each group's name, then its channels. A tap on a channel goes
 * to OnChildClickListener; its preset button (not in alarm mode) to OnSourceClickListener.
 */
public class DoubanGroupAdapter extends BaseAdapter {

    public interface OnChildClickListener {
        void onChildClick(int groupPosition, int childPosition, List<b_2> groups);
    }

    public interface OnSourceClickListener {
        void onSourceClick(SourceItemDouban item);
    }

    private final Context context;
    /**
     * The groups the row table indexes into. Changing this list without calling refresh leaves
     * rows pointing at old positions.
     */
    private List<b_2> groups = new ArrayList<>();
    /** each row: {group, child} with child -1 for the group's name */
    private final List<int[]> rows = new ArrayList<>();
    /**
     * When true, channel rows hide the preset button, so OnSourceClickListener is never reached
     * from them.
     */
    private boolean alarmMode;
    private OnChildClickListener childClickListener;
    private OnSourceClickListener sourceClickListener;

    public DoubanGroupAdapter(Context context) {
        this.context = context;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setGroups(List<b_2> groups) {
        // A null list is replaced by an empty one, so refresh and getItem never see null. The list
        // is stored without copying, so later changes to it show after the next refresh.
        this.groups = groups == null ? new ArrayList<b_2>() : groups;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }

    public void setOnSourceClickListener(OnSourceClickListener listener) {
        sourceClickListener = listener;
    }

    /** Rebuilds the rows from the groups and redraws. */
    public void refresh() {
        // Rebuilt from scratch each time. For example, groups of 3 and 1 channels give 6 rows:
        // {0,-1},{0,0},{0,1},{0,2},{1,-1},{1,0}.
        rows.clear();
        for (int g = 0; g < groups.size(); g++) {
            rows.add(new int[]{g, -1});
            for (int c = 0; c < groups.get(g).a.size(); c++) rows.add(new int[]{g, c});
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        int[] r = rows.get(position);
        // A header row returns the group object itself and a channel row returns the channel, so
        // callers must check which type they got.
        return r[1] < 0 ? groups.get(r[0]) : groups.get(r[0]).a.get(r[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header and channel rows share one layout, so any recycled view fits either kind. That is
        // why both branches below reset the preset button's visibility and the row's click
        // listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_douban_channel, null);
        }
        final int[] r = rows.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        Button preset = (Button) convertView.findViewById(R.id.vpreset);
        if (r[1] < 0) {
            // The header text is taken from the group's first channel, so every group needs at
            // least one channel.
            SourceItemDouban first = (SourceItemDouban) groups.get(r[0]).a.get(0);
            title.setText(first.Group_name);
            preset.setVisibility(View.GONE);
            // A recycled view may still carry a channel row's listener, so it is cleared to keep
            // taps on headers from reaching OnChildClickListener.
            convertView.setOnClickListener(null);
            return convertView;
        }
        final SourceItemDouban item = (SourceItemDouban) groups.get(r[0]).a.get(r[1]);
        title.setText(item.Name);
        preset.setVisibility(alarmMode ? View.GONE : View.VISIBLE);
        // The listener is read when the button is tapped, not when the row is drawn, so setting it
        // after rows are shown still works.
        preset.setOnClickListener(v -> {
            if (sourceClickListener != null) sourceClickListener.onSourceClick(item);
        });
        convertView.setOnClickListener(v -> {
            // Passes the row's group and channel indices and the whole group list, so the receiver
            // can look up the channel in groups itself.
            if (childClickListener != null) childClickListener.onChildClick(r[0], r[1], groups);
        });
        return convertView;
    }
}
