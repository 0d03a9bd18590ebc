/*
 * Binds each bookmark to the platform's checked-text row, showing its name and, from its edit and
 * check flags, a check box that is on, off or absent. A row tap reports only its position, so the
 * click listener looks the item up itself.
 */
package com.galsaza.action.tunein;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galsaza.model.tunein.TuneCustomRadioItem;

import java.util.ArrayList;
import java.util.List;

/** Rows of the bookmarked stream URLs by name; in edit mode each row shows its check mark. */
public class RadioListAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<TuneCustomRadioItem> items = new ArrayList<TuneCustomRadioItem>();
    private ItemClickListener itemClickListener;

    public RadioListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TuneCustomRadioItem> list) {
        // Null becomes an empty list; a given list is held as is, not copied, so the caller's
        // later flag changes show once rows are redrawn.
        items = list == null ? new ArrayList<TuneCustomRadioItem>() : list;
        notifyDataSetChanged();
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
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        TuneCustomRadioItem item = items.get(position);
        // The platform's simple_list_item_checked layout is itself a CheckedTextView, so the row
        // view is cast directly.
        CheckedTextView text = (CheckedTextView) row;
        text.setText(item.name);
        // With bEdit false, drawable id 0 removes the check mark; with bEdit true, bChecked picks
        // the box, e.g. bEdit true and bChecked false shows the empty box.
        text.setCheckMarkDrawable(!item.bEdit ? 0 : item.bChecked
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        row.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(position);
        });
        return row;
    }
}
