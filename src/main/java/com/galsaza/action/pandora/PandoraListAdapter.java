/*
 * Backs a list view with SourceItemBase stations. setItems swaps the list that getCount, getItem
 * and getView index, and getView fills each row's title from the station's Name. It also wires the
 * row's preset button to the listener set by setItemClickListener, passing the row's position and
 * the whole current list. Rows are reused when the list view offers one, so every bind sets both
 * the text and a fresh click handler.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/** The Pandora stations: a row shows the station's name; its preset button goes to ItemClickListener. */
public class PandoraListAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int position, List<SourceItemBase> list);
    }

    private final Context context;
    private List<SourceItemBase> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public PandoraListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SourceItemBase> items) {
        // A null list becomes an empty one, so getCount and getView never meet null. The given
        // list is kept as it is, not copied, and no change notice is sent from here.
        this.items = items == null ? new ArrayList<SourceItemBase>() : items;
    }

    public List<SourceItemBase> getItems() {
        return items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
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
            // Inflates without a parent, so the root layout parameters in the XML are not applied;
            // a recycled row skips this step.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pandora_station, null);
        }
        ((TextView) convertView.findViewById(R.id.vtitle)).setText(items.get(position).Name);
        Button preset = (Button) convertView.findViewById(R.id.vpreset);
        // The handler is replaced on every bind, so a recycled row reports its current position.
        // The listener field is read at click time, so a listener set after binding still gets the
        // clicks.
        preset.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(position, items);
        });
        return convertView;
    }
}
