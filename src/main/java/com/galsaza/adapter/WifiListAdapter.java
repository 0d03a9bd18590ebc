/*
 * Lists ApInfo networks in a ListView. Each row shows the SsidUtils-decoded name and is drawn in
 * the accent color with the selected icon when its position equals selectedPosition. A current
 * icon marks the row whose normalized name matches the normalized currentSsid. None of the setters
 * redraw, so callers must call notifyDataSetChanged after them.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.SsidUtils;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks a speaker sees, as rows: the network's name, with the row picked and the network the
 * speaker is on now marked.
 */
public class WifiListAdapter extends BaseAdapter {

    private final Context context;
    private List<ApInfo> items = new ArrayList<>();
    /**
     * Stays null until it is set, and while it is null no row is marked as current.
     */
    private String currentSsid;
    /**
     * -1 marks no row, so no row is highlighted.
     */
    private int selectedPosition = -1;

    public WifiListAdapter(Context context) {
        this.context = context;
    }

    public List<ApInfo> getItems() {
        return items;
    }

    public void setItems(List<ApInfo> items) {
        // A null list becomes an empty one.
        this.items = items == null ? new ArrayList<>() : items;
    }

    /** The network the speaker is on now (its name, plain or in hex). */
    public void setCurrentSsid(String ssid) {
        this.currentSsid = ssid;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedIndex() {
        return selectedPosition;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_ap, parent, false);
        }
        ApInfo ap = items.get(position);
        // Decoded once and used for both the text shown and the comparison with the current
        // network.
        String name = SsidUtils.decode(ap.ssid);
        TextView nameView = convertView.findViewById(R.id.tv_ssid);
        nameView.setText(name);
        nameView.setTextColor(position == selectedPosition ? ThemeColors.accentColor : ThemeColors.textColorPrimary);
        // Both sides go through the same decode and normalizeSsid before equals, so they are
        // compared in the same form.
        boolean current = currentSsid != null
                && WAApplication.normalizeSsid(SsidUtils.decode(currentSsid)).equals(WAApplication.normalizeSsid(name));
        // INVISIBLE keeps the icon's space, so names stay aligned whether or not a row is marked.
        convertView.findViewById(R.id.iv_current).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        convertView.findViewById(R.id.iv_selected).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
