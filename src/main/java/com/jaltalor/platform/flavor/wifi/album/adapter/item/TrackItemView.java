/*
 * Inflates the track row layout into itself and fills it on bind. The number comes from the list
 * position and counts down from the total when the pager is descending; play count and duration go
 * through the shared formatter.
 */
package com.jaltalor.platform.flavor.wifi.album.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.jaltalor.platform.flavor.wifi.album.adapter.AppSettings;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.utils.FormatUtils;
import com.jaltalor.platform.utils.paging.Pageable;

/** A track row: number, title, play count, duration and the push button. */
public class TrackItemView<T> extends FrameLayout implements BaseRecyclerAdapter.ItemView<T> {
    protected final AppSettings settings;
    protected TextView tvIndex, tvTitle, tvPlayCount, tvDuration;
    public SortState sortState;

    public TrackItemView(Context context, AppSettings settings) {
        super(context);
        this.settings = settings;
        initView();
    }

    protected int getLayoutId() {
        return R.layout.jaltalor_flavor_wifi_item_track;
    }

    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's own
     * fields are initialized; getLayoutId lets a subclass swap the layout as long as it keeps the
     * four ids.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        tvIndex = (TextView) findViewById(R.id.tv_index);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPlayCount = (TextView) findViewById(R.id.tv_play_count);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
    }

    @Override
    public void bindData(int position, T data) {
        TrackSummary track = (TrackSummary) data;
        if (sortState != null && sortState.isReverseOrder())
            tvIndex.setText(String.valueOf(sortState.getTotalCount() - position));
        else
            tvIndex.setText(String.valueOf(position + 1));
        tvTitle.setText(track.getTitle());
        tvPlayCount.setText(FormatUtils.format(track.getPlayCount()));
        tvDuration.setText(FormatUtils.format(track.getDuration()));
    }

    /** The list's order and total, from its pager. */
    public static class SortState {
        private final Pageable pageable;

        public SortState(Pageable pageable) {
            this.pageable = pageable;
        }

        public boolean isReverseOrder() {
            return pageable.isDescending();
        }

        public int getTotalCount() {
            return pageable.getTotalTrackCount();
        }
    }
}
