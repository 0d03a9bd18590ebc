package com.galsaza.view.pagesmsccontent.radionet.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of radio.net stations or podcasts (at most maxCount; 0 for no limit): cover, title, second
 * line, and a play button that hands the row to the AdapterItemClickListener. A tap on the row
 * itself is the list's own item click (the pages open the item's details).
 */
public class RadioAdapter extends BaseAdapter {

    public interface AdapterItemClickListener {
        void onItemClick(int position, List<RadioItem> items);
    }

    private final Context context;
    private final int maxCount;
    private List<RadioItem> data = new ArrayList<>();
    private AdapterItemClickListener itemClickListener;
    /** set while the user scrolls the list (the search page loads more then) */
    public boolean userScrolled;
    private int tabType;

    public RadioAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setData(List<RadioItem> list) {
        data = list != null ? list : new ArrayList<RadioItem>();
    }

    public List<RadioItem> getData() {
        return data;
    }

    public void setItemClickListener(AdapterItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Which of the search page's tabs (stations, by song, podcasts) the rows are. */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    public int getCount() {
        return maxCount > 0 ? Math.min(maxCount, data.size()) : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_radionet_row, parent, false);
        RadioItem item = data.get(position);
        TextView title = (TextView) row.findViewById(R.id.vtitle);
        title.setText(item.title);
        title.setTextColor(ThemeColors.textColorPrimary);
        ((TextView) row.findViewById(R.id.vsubtitle)).setText(item.subtitle);
        ImageView icon = (ImageView) row.findViewById(R.id.vicon);
        if (item.albumArtURI != null && item.albumArtURI.length() > 0) {
            GlideMgtUtil.loadStringRes(context, icon, item.albumArtURI, GlideMgtUtil.defConfig, null);
        } else {
            icon.setImageResource(R.drawable.global_images_default);
        }
        row.findViewById(R.id.vplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(position, data);
            }
        });
        return row;
    }
}
