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
 * Rows of a vTuner search result: a tap on a row goes to OnItemClickListener (with the row's
 * type: 0 directory, 1 station), a station's preset button to OnPresetClickListener.
 */
public class VTunerItemAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int type, VTunerBaseItem item);
    }

    public interface OnPresetClickListener {
        void onPresetClick(int pos, VTunerBaseItem item);
    }

    private final Context context;
    private List<VTunerBaseItem> items = new ArrayList<>();
    private OnItemClickListener itemListener;
    private OnPresetClickListener presetListener;

    public VTunerItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<VTunerBaseItem> items) {
        this.items = items == null ? new ArrayList<VTunerBaseItem>() : items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnPresetClickListener(OnPresetClickListener listener) {
        presetListener = listener;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vtuner, null);
        }
        final VTunerBaseItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        Button preset = (Button) convertView.findViewById(R.id.vpreset);
        final boolean station = item instanceof VTunerStationItem;
        title.setText(station ? ((VTunerStationItem) item).StationName
                : item instanceof VTunerDirItem ? ((VTunerDirItem) item).Title : "");
        preset.setVisibility(station ? View.VISIBLE : View.GONE);
        preset.setOnClickListener(v -> {
            if (presetListener != null) presetListener.onPresetClick(position, item);
        });
        convertView.setOnClickListener(v -> {
            if (itemListener != null) itemListener.onItemClick(station ? 1 : 0, item);
        });
        return convertView;
    }
}
