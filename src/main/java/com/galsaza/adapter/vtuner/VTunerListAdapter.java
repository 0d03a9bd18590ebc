/*
 * Backs a list of vTuner directory entries with the item_vtuner layout, inflated once per view and
 * then reused. Each row's title is a station's StationName or a directory's Title, and only
 * station rows show the preset button. A row tap passes its position and item to the action
 * listener, and a preset tap passes them to the OnItemClickListener2 listener. Both listeners are
 * read at tap time, so they may be set before or after the rows appear.
 */
package com.galsaza.adapter.vtuner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a vTuner directory: a tap on a row acts on it (OnItemActionListener: open a directory,
 * play a station); a station's preset button goes to OnItemClickListener2.
 */
public class VTunerListAdapter extends BaseAdapter {

    /**
     * Receives preset-button taps: the row position and its station item.
     */
    public interface OnItemClickListener2 {
        void onItemClick(int index, VTunerBaseItem object);
    }

    /**
     * Receives taps on the whole row, for any item type.
     */
    public interface OnItemActionListener {
        void onItemAction(int index, VTunerBaseItem object);
    }

    private final Context context;
    private List<VTunerBaseItem> items = new ArrayList<>();
    private OnItemClickListener2 presetListener;
    private OnItemActionListener actionListener;

    public VTunerListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<VTunerBaseItem> items) {
        // A null list becomes empty, so getCount gives 0; the list is kept by reference, and a
        // redraw needs notifyDataSetChanged.
        this.items = items == null ? new ArrayList<VTunerBaseItem>() : items;
    }

    public void setOnItemClickListener2(OnItemClickListener2 listener) {
        presetListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        actionListener = listener;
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
        if (convertView == null) {
            // A recycled view skips inflation and is refilled below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vtuner, null);
        }
        final VTunerBaseItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        Button preset = (Button) convertView.findViewById(R.id.vpreset);
        boolean station = item instanceof VTunerStationItem;
        // An item that is neither a station nor a directory gets an empty title and, not being a
        // station, no preset button.
        title.setText(station ? ((VTunerStationItem) item).StationName
                : item instanceof VTunerDirItem ? ((VTunerDirItem) item).Title : "");
        preset.setVisibility(station ? View.VISIBLE : View.GONE);
        preset.setOnClickListener(v -> {
            if (presetListener != null) presetListener.onItemClick(position, item);
        });
        // Both handlers capture this call's position and item, replacing the ones from the view's
        // last use, so a reused view reports its current row.
        convertView.setOnClickListener(v -> {
            if (actionListener != null) actionListener.onItemAction(position, item);
        });
        return convertView;
    }
}
