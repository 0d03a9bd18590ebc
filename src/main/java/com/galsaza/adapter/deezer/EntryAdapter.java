package com.galsaza.adapter.deezer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import java.util.List;

/**
 * Rows of Deezer entries: the entry's picture, its title and, below, its artist or subtitle. At
 * most maxCount rows show when it is set (a page's preview of a longer list). A tap or long press
 * hands on the row's position and the whole list.
 */
public class EntryAdapter extends AdapterCallbacks {
    protected List<DeezerEntry> items;
    protected int maxCount;
    protected int layoutMode;
    protected boolean compactMode;

    public void setItems(List<DeezerEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<DeezerEntry> getItems() {
        return items;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    /** How many cells a row of the grid holds. */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /** Compact rows leave the subtitle out. */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
        notifyDataSetChanged();
    }

    protected int getItemLayout() {
        return R.layout.deezer_entry_item;
    }

    @Override
    public int getCount() {
        int n = items == null ? 0 : items.size();
        return maxCount > 0 ? Math.min(n, maxCount) : n;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
        }
        DeezerEntry entry = items.get(position);
        TextView title = convertView.findViewById(R.id.vtitle);
        TextView subtitle = convertView.findViewById(R.id.vsubtitle);
        title.setText(entry.title);
        String sub = entry.artist != null && entry.artist.title != null ? entry.artist.title : entry.subtitle;
        subtitle.setText(sub);
        subtitle.setVisibility(compactMode || sub == null || sub.isEmpty() ? View.GONE : View.VISIBLE);
        ImageView image = convertView.findViewById(R.id.vimg);
        String imageId = entry.imageId != null ? entry.imageId : entry.album != null ? entry.album.imageId : null;
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_deezer_002)
                .setErrorResId(R.drawable.defaultrahpsodyartwork_deezer_002).build();
        GlideMgtUtil.loadStringRes(WAApplication.appInstance, image, DeezerEntry.toImageUrl(imageId), config, null);
        // Without the page's own listeners the row leaves taps to its list (its OnItemClickListener).
        if (itemClickListener != null) convertView.setOnClickListener(v -> itemClickListener.onItemClick(position, items));
        if (itemLongClickListener != null) convertView.setOnLongClickListener(v -> {
            itemLongClickListener.onItemLongClick(position, items);
            return true;
        });
        return convertView;
    }
}
