package com.galsaza.adapter.vtuner;

import android.content.Context;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;

/**
 * Rows of a vTuner search result, drawn as VTunerListAdapter draws a directory: a tap on a row goes
 * to OnItemClickListener (with the row's type: 0 directory, 1 station), a station's preset button
 * to OnPresetClickListener.
 */
public class VTunerItemAdapter extends VTunerListAdapter {

    public interface OnItemClickListener {
        void onItemClick(int type, VTunerBaseItem item);
    }

    public interface OnPresetClickListener {
        void onPresetClick(int pos, VTunerBaseItem item);
    }

    public VTunerItemAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setOnItemActionListener((index, item) -> listener.onItemClick(item instanceof VTunerStationItem ? 1 : 0, item));
    }

    public void setOnPresetClickListener(OnPresetClickListener listener) {
        setOnItemClickListener2(listener::onPresetClick);
    }
}
