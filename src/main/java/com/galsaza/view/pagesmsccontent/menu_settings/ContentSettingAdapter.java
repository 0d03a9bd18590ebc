/*
 * Feeds a RecyclerView with settings rows built in code instead of inflated from a layout. Each
 * row is a horizontal LinearLayout holding a title that takes the spare width and a description at
 * the end. setItems only swaps the list the adapter reads and does not notify, so the view redraws
 * only when the caller notifies it. A tap passes the row's current position and its item to the
 * listener.
 */
package com.galsaza.view.pagesmsccontent.menu_settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The settings page's rows: a title and its description; a tap tells the listener. */
public class ContentSettingAdapter extends RecyclerView.Adapter<ContentSettingAdapter.Row> {

    public interface ItemClickListener {
        void onItemClick(int position, ContentSettingItem item);
    }

    private final Context context;
    private List<ContentSettingItem> items = new ArrayList<>();
    private ItemClickListener listener;

    public ContentSettingAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy. It must not be null, because getItemCount reads
     * its size.
     */
    public void setItems(List<ContentSettingItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout line = new LinearLayout(context);
        line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 14 dp to pixels for the screen's density. For example, at density 2.0 that is
        // 28 px on every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        line.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        TextView desc = new TextView(context);
        // Width 0 with weight 1 gives the title all the width the description leaves, so the
        // description sits at the row's end.
        line.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        line.addView(desc);
        return new Row(line, title, desc);
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        ContentSettingItem item = items.get(position);
        row.title.setText(item.title);
        row.desc.setText(item.sub_desc);
        // The listener is read at tap time, so one set after binding still hears the tap.
        // getAdapterPosition gives the row's position now, or -1 if the row was just removed.
        row.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(row.getAdapterPosition(), item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps both text views so binding never has to look them up again.
     */
    static class Row extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;

        Row(LinearLayout line, TextView title, TextView desc) {
            super(line);
            this.title = title;
            this.desc = desc;
        }
    }
}
