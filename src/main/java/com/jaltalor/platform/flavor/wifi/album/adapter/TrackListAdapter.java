/*
 * Builds each row as a TrackItemView holding the page's callback and, on every bind, gives the row
 * the current pager's order and total so that numbering follows the list's sort. Clicks on the
 * push button go through the child-click base class.
 */
package com.jaltalor.platform.flavor.wifi.album.adapter;

import android.content.Context;

import com.galsaza.R;
import com.jaltalor.platform.flavor.wifi.album.adapter.item.TrackItemView;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ChildClickAdapter;
import com.jaltalor.platform.utils.paging.Pageable;

/** The tracks of an album; rows number themselves from the pager's order and total. */
public class TrackListAdapter extends ChildClickAdapter<TrackSummary> {
    public final String albumId;
    public final AppSettings settings;
    public Pageable pageable;

    public TrackListAdapter(Context context, String albumId, AppSettings settings) {
        super(context);
        this.albumId = albumId;
        this.settings = settings;
    }

    public void setPageable(Pageable pageable) {
        this.pageable = pageable;
    }

    @Override
    protected BaseRecyclerAdapter.ItemViewCreator getItemViewCreator() {
        return new BaseRecyclerAdapter.BaseItemViewCreator() {
            @Override
            public android.view.View createView(int viewType) {
                return new TrackItemView<TrackSummary>(context, settings);
            }
        };
    }

    @Override
    protected int[] childClickIds() {
        return new int[]{R.id.iv_push};
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // A new SortState per bind reads the pager live, so a pager set through setPageable or a
        // flipped order shows on the next bind; with no pager the numbers ascend. It is set before
        // the base class binds the row so that the number uses it.
        if (holder.itemView instanceof TrackItemView) ((TrackItemView<?>) holder.itemView).sortState = pageable == null ? null : new TrackItemView.SortState(pageable);
        super.onBindViewHolder(holder, position);
    }
}
