/*
 * Lists the account's devices as plain TextViews built in code and keeps one selected position,
 * highlighted in light grey. setData replaces the devices and clears the selection; a tap moves
 * the selection and refreshes only the old and new rows, and a page reads the choice with
 * getSelectedPosition.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.view.iotaccountcontrol.model.callback.ProjectDeviceListCallBack;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/** The speakers bound to the cloud account, one row each; a tapped row is the selected one. */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
        }
    }

    private final Context context;
    private List<ProjectDeviceListCallBack.Result> devices = new ArrayList<>();
    private int selectedPosition = -1;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ProjectDeviceListCallBack.Result> devices) {
        this.devices = devices == null ? new ArrayList<>() : devices;
        // A kept index would point at a different device in the new list, so the selection is
        // cleared; the caller still has to notify the adapter.
        selectedPosition = -1;
    }

    /** The selected row, -1 when none is. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 16dp converted to pixels, e.g. 32 px on each side at a density of 2.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(devices.get(position).getDeviceName());
        holder.name.setTextColor(ThemeColors.titleColor);
        holder.name.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
        holder.name.setOnClickListener(v -> {
            int old = selectedPosition;
            // The holder's position is read at tap time rather than the bound position, which may
            // have shifted since the row was bound.
            selectedPosition = holder.getAdapterPosition();
            if (old >= 0) notifyItemChanged(old);
            notifyItemChanged(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
