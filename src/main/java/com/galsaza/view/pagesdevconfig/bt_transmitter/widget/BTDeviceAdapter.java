/*
 * Serves one list of BTDeviceItem rows; getView fills a new or reused row each time and binds all
 * of its listeners again. The listener that is set decides how a row behaves. With an
 * ItemActionListener, the more button shows and a row tap goes to onItemClick. Otherwise a row tap
 * reaches OnDeviceClickListener only while clickEnabled is true. Every list given to setData or
 * setDevices replaces the rows and refreshes the list.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of Bluetooth speakers: the name, "connected" on the one playing, and (paired-before list)
 * a more button that opens the row's Disconnect and Forget; on the new-speaker list a tap picks
 * the row while taps are enabled.
 */
public class BTDeviceAdapter extends BaseAdapter {

    public interface ItemActionListener {
        void onItemClick(int position);

        void onForgetClick(int position);

        void onDisconnectClick(int position);

        void onMoreClick(int position);
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(int position);
    }

    private final Context context;
    /**
     * Never null: setData turns null into an empty list.
     */
    private List<BTDeviceItem> items = new ArrayList<>();
    private ItemActionListener itemActionListener;
    private OnDeviceClickListener deviceClickListener;
    /**
     * Starts true; only the new-speaker list's taps depend on it.
     */
    private boolean clickEnabled = true;

    public BTDeviceAdapter(Context context) {
        this.context = context;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.deviceClickListener = listener;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /** the paired-before list */
    public void setData(List<BTDeviceItem> list) {
        // A null list gives zero rows instead of failing in getCount.
        items = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    /** the speakers found */
    public void setDevices(List<BTDeviceItem> list) {
        setData(list);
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
        // The id is the row's position, so it changes when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A reused row keeps its old texts and listeners until every one is set again below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_bt_device, parent, false);
        }
        BTDeviceItem item = items.get(position);
        ((TextView) view.findViewById(R.id.vname)).setText(item.name);
        TextView state = view.findViewById(R.id.vstate);
        // Only ct 1 shows Connected; ct 0 or any other value clears the text left from a reused
        // row.
        state.setText(item.ct == 1 ? SkinResources.getString("devicelist_Connected") : "");
        View more = view.findViewById(R.id.vmore);
        View options = view.findViewById(R.id.voptions);
        TextView forget = view.findViewById(R.id.vforget);
        TextView disconnect = view.findViewById(R.id.vdisconnect);
        forget.setText(SkinResources.getString("devicelist_Forget"));
        disconnect.setText(SkinResources.getString("devicelist_Disconnect"));
        // The more button appears only on the paired-before list, where an ItemActionListener is
        // set.
        more.setVisibility(itemActionListener != null ? View.VISIBLE : View.GONE);
        // bItemMoreOption opens or closes this row's Disconnect and Forget options.
        options.setVisibility(item.bItemMoreOption ? View.VISIBLE : View.GONE);
        // Disconnect is offered only on the connected speaker, and Forget on every row.
        disconnect.setVisibility(item.ct == 1 ? View.VISIBLE : View.GONE);
        // Listeners are bound again on every getView, so a reused row reports its current position
        // and not the one it was first made for.
        view.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onItemClick(position);
            } else if (deviceClickListener != null && clickEnabled) {
                deviceClickListener.onDeviceClick(position);
            }
        });
        // These three call itemActionListener directly; the more button is hidden when none is
        // set.
        more.setOnClickListener(v -> itemActionListener.onMoreClick(position));
        forget.setOnClickListener(v -> itemActionListener.onForgetClick(position));
        disconnect.setOnClickListener(v -> itemActionListener.onDisconnectClick(position));
        return view;
    }
}
