/*
 * Feeds a ListView from a list of scan entries, taking the Bluetooth device out of each entry for
 * its row, and hands the tapped device to a single listener.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ble.core.model.BleDevice;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.BLE3BluetoothItem;

import config.ThemeColors;

import java.util.ArrayList;

/** The speakers a Bluetooth scan found, one row each in a list; a tap picks one. */
public class BleDeviceAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(BleDevice device);
    }

    private final Context context;
    private ArrayList<BLE3BluetoothItem> items;
    private OnItemClickListener listener;

    public BleDeviceAdapter(Context context, ArrayList<BLE3BluetoothItem> items) {
        this.context = context;
        this.items = items;
    }

    public ArrayList<BLE3BluetoothItem> getItems() {
        return items;
    }

    /**
     * Only swaps the list reference; the rows change on the owner's next notifyDataSetChanged.
     */
    public void setItems(ArrayList<BLE3BluetoothItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView, which read the list directly, are
        // not asked for any position.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list order, not the device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so each field below is set again for every position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_blelink3_device, parent, false);
        BleDevice device = items.get(position).bluetoothDevice;
        TextView name = row.findViewById(R.id.tv_name);
        name.setText(device.getName());
        name.setTextColor(ThemeColors.textColorPrimary);
        row.findViewById(R.id.iv_check).setVisibility(View.INVISIBLE);
        // The listener is read at tap time, so one set after the rows are drawn still gets taps;
        // with none set, a tap does nothing.
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(device);
        });
        return row;
    }
}
