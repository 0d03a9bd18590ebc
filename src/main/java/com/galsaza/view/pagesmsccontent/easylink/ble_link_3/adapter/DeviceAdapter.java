/*
 * RecyclerView adapter over the BLE3BluetoothItem list from a scan; each row shows a device's
 * name, and the row at selectedPosition shows a check mark. A tap is only reported to the
 * listener, and the adapter never moves the check mark itself. Showing a new selection takes a
 * setSelectedPosition call followed by a redraw. setDevices and clear replace the whole list and
 * redraw every row.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ble.core.model.BleDevice;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.BLE3BluetoothItem;

import config.ThemeColors;

import java.util.ArrayList;

/** The speakers a Bluetooth scan found, one row each; a tap picks one. */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {

    public interface OnDeviceSelectListener {
        void onSelected(BleDevice device, int position);
    }

    private final Context context;
    private ArrayList<BLE3BluetoothItem> devices = new ArrayList<>();
    /**
     * -1 means no row is selected. No row position matches it, so every check mark is hidden.
     */
    private int selectedPosition = -1;
    private OnDeviceSelectListener listener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnDeviceSelectListener listener) {
        this.listener = listener;
    }

    public ArrayList<BLE3BluetoothItem> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<BLE3BluetoothItem> devices) {
        this.devices = devices;
        // A selection past the new list's end is dropped: 5 with a 3-item list becomes -1. One
        // still in range is kept, even if a different device now sits at that position.
        if (selectedPosition >= devices.size()) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Does not notify the adapter, so check marks change only on the next bind.
        selectedPosition = position;
    }

    public void clear() {
        devices = new ArrayList<>();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_blelink3_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BleDevice device = devices.get(position).bluetoothDevice;
        holder.name.setText(device.getName());
        holder.name.setTextColor(ThemeColors.textColorPrimary);
        holder.check.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so the right device
            // is reported even after rows shift. NO_POSITION (a row being removed or not yet laid
            // out) is ignored.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onSelected(devices.get(at).bluetoothDevice, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View check;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            check = view.findViewById(R.id.iv_check);
        }
    }
}
