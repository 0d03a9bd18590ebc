package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A Tidal track list: a tap on a row plays from it (ItemClickListener), its "..." button opens
 * the track's options (ItemAddListener, with the whole list). maxCount -1 shows every row.
 */
public class TidalTracksAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemAddListener {
        void onItemAdd(int position, List<TiDalTracksBaseItem> tracks);
    }

    protected final Context context;
    protected final int maxCount;
    protected List<TiDalTracksBaseItem> tracks = new ArrayList<>();
    protected ItemClickListener itemClickListener;
    protected ItemAddListener itemAddListener;
    private boolean showMore = true;
    private boolean selectMode;
    private boolean showNumbers;
    private boolean refreshing;

    public TidalTracksAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setTracks(List<TiDalTracksBaseItem> tracks) {
        this.tracks = tracks == null ? new ArrayList<>() : tracks;
    }

    public List<TiDalTracksBaseItem> getTracks() {
        return tracks;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemAddListener(ItemAddListener listener) {
        itemAddListener = listener;
    }

    /** Whether rows show their "..." button. */
    public void setShowMore(boolean show) {
        showMore = show;
    }

    /** In select mode (choosing an alarm's music) rows have no options. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /** Rows of an album's tracks show their number before the title. */
    public void setShowNumbers(boolean show) {
        showNumbers = show;
    }

    /** Rows show the cover (a playlist's tracks) or, without it, the track's number (an album's). */
    public void setShowCover(boolean show) {
        showNumbers = !show;
    }

    /** While the page refreshes the list, taps on rows are ignored. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public int getCount() {
        return maxCount < 0 ? tracks.size() : Math.min(maxCount, tracks.size());
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TiDalTracksBaseItem item = tracks.get(position);
        View.OnClickListener more = !showMore || selectMode ? null : v -> {
            if (itemAddListener != null) itemAddListener.onItemAdd(position, tracks);
        };
        String title = showNumbers ? (position + 1) + ". " + item.title : item.title;
        View row = TidalRows.row(context, convertView, title, TidalRows.subtitle(item), more);
        row.setOnClickListener(v -> {
            if (itemClickListener != null && !refreshing) itemClickListener.onItemClick(position);
        });
        return row;
    }
}
