/*
 * Shows Cling Device objects in the shared item_album_info row with no cover and no more button.
 * setItems swaps the list and redraws at once; the rows set no click listeners, so taps go to the
 * ListView's own item click.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.Device;

/** The media servers found on the network, by name and model. */
public class DeviceListAdapter2 extends BaseAdapter {

    private final Context context;
    private List<Device> items = new ArrayList<>();

    public DeviceListAdapter2(Context context) {
        this.context = context;
    }

    public void setItems(List<Device> items) {
        // Null becomes an empty list so getCount stays valid.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public List<Device> getItems() {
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
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_album_info, parent, false);
        }
        Device device = items.get(position);
        TextView name = row.findViewById(R.id.vsong_name);
        TextView model = row.findViewById(R.id.vsinger_name);
        // INVISIBLE keeps the button's space so the text lines up with the other rows of this
        // layout, while the cover is removed entirely with GONE.
        row.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        row.findViewById(R.id.vcover).setVisibility(View.GONE);
        name.setText(device.j().d());
        name.setTextColor(ThemeColors.titleColor);
        model.setText(device.getModelName());
        return row;
    }
}
