/*
 * Binds a list of AlbumInfo tracks to the shared item_album_info row layout for a ListView. The
 * page picks the row style and the more button's visibility, hands over the list with setData and
 * registers listeners. getView then fills each row and routes its two taps to those listeners,
 * passing the row position and the whole current list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.AlbumInfo;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/** Rows of tracks (title, artist, and a more button), for the lists of the favourites and My Music pages. */
public class AlbumInfoAdapter extends BaseAdapter {

    /** The row style: TYPE_THIRD also shows each track's cover. */
    public enum ViewDisplayType { TYPE_THIRD }

    /** TYPE_INVISIBLE hides the rows' more button. */
    public enum ViewMoreType { TYPE_INVISIBLE }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> list);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> list);
    }

    private final Context context;
    private List<AlbumInfo> data = new ArrayList<>();
    private ViewDisplayType displayType;
    private ViewMoreType moreType;
    private OnMoreClickListener moreListener;
    private OnItemClickListener itemListener;

    public AlbumInfoAdapter(Context context) {
        this.context = context;
    }

    public void setDisplayType(ViewDisplayType type) {
        displayType = type;
    }

    public void setViewMoreType(ViewMoreType type) {
        moreType = type;
    }

    /**
     * A null list becomes an empty one so getCount and getView never see null; the redraw is
     * requested here, while the other setters only store a field.
     */
    public void setData(List<AlbumInfo> list) {
        data = list == null ? new ArrayList<AlbumInfo>() : list;
        notifyDataSetChanged();
    }

    public List<AlbumInfo> getData() {
        return data;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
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
    public View getView(final int position, View row, ViewGroup parent) {
        // Recycled rows are reused as they come, so every view property and listener below is set
        // again on each call; leaving one out would show the previous row's state.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_album_info, parent, false);
        }
        AlbumInfo item = data.get(position);
        TextView title = row.findViewById(R.id.vsong_name);
        TextView artist = row.findViewById(R.id.vsinger_name);
        ImageView cover = row.findViewById(R.id.vcover);
        View more = row.findViewById(R.id.vmore);
        title.setText(item.title);
        title.setTextColor(ThemeColors.titleColor);
        artist.setText(item.artist);
        // Only TYPE_THIRD shows a cover; any other value, null included, removes the image with
        // GONE so the text takes its space.
        if (displayType == ViewDisplayType.TYPE_THIRD) {
            cover.setVisibility(View.VISIBLE);
            GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        } else {
            cover.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not it
        // shows.
        more.setVisibility(moreType == ViewMoreType.TYPE_INVISIBLE ? View.INVISIBLE : View.VISIBLE);
        // The listener receives the adapter's own list field rather than the single item, so it
        // can read the entries around the tapped row.
        more.setOnClickListener(v -> {
            if (moreListener != null) moreListener.onMoreClick(position, data);
        });
        row.setOnClickListener(v -> {
            if (itemListener != null) itemListener.onItemClick(position, data);
        });
        return row;
    }
}
