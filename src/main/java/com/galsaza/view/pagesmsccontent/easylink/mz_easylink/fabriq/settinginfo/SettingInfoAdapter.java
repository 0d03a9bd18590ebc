/*
 * List adapter for a speaker's setting page. Each row is a vertical LinearLayout built in code,
 * with a title TextView over a value TextView, filled from a SettingInfoItem. Rows are recycled
 * through convertView, and a tap passes only the row's position to the listener.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The rows of a speaker's setting page: title over value; a tapped row is told by its position. */
public class SettingInfoAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<SettingInfoItem> items = new ArrayList<>();
    private ItemClickListener listener;

    public SettingInfoAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SettingInfoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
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
        // A recycled row is taken to be one this adapter built, because its children are read back
        // by index 0 and 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // 16 dp of side padding and 8 dp top and bottom, converted to pixels. At density 2.0
            // that is 32 and 16 pixels.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        SettingInfoItem item = items.get(position);
        TextView title = (TextView) row.getChildAt(0);
        TextView content = (TextView) row.getChildAt(1);
        title.setText(item.strTitle);
        content.setText(item.strContent);
        // A row with a null or empty value hides the value view, so the title stands alone.
        content.setVisibility(item.strContent == null || item.strContent.isEmpty() ? View.GONE : View.VISIBLE);
        // A colour of 0 leaves the TextView's colour as it is instead of setting it.
        if (item.iTitleColor != 0) title.setTextColor(item.iTitleColor);
        if (item.iContentColor != 0) content.setTextColor(item.iContentColor);
        // A new listener is set on each bind, so the captured position matches the item the row
        // now shows.
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position);
        });
        return row;
    }
}
