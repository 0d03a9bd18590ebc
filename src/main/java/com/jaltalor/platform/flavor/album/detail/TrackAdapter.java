/*
 * Track list adapter for the album page that gives each row a view type for TrackViewFactory and
 * for the fragment's click gating. The placeholder id gives 3, free tracks 0, ids in the
 * presenter's paid set 2, and all others 1. It also builds the rich-text row shown for the
 * placeholder.
 */
package com.jaltalor.platform.flavor.album.detail;

import android.content.Context;
import android.util.TypedValue;

import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.flavor.wifi.album.adapter.AppSettings;
import com.jaltalor.platform.flavor.wifi.album.adapter.TrackListAdapter;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.view.RichTextView;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.ScreenUtils;

class TrackAdapter extends TrackListAdapter {
    final AlbumDetailFragment.AlbumDetailPresenter presenter;

    TrackAdapter(AlbumDetailFragment.AlbumDetailPresenter presenter, Context context, String albumId, AppSettings settings) {
        super(context, albumId, settings);
        this.presenter = presenter;
    }

    @Override
    protected BaseRecyclerAdapter.ItemViewCreator getItemViewCreator() {
        return new TrackViewFactory(this);
    }

    @Override
    public int getItemViewType(int position) {
        TrackSummary ts_check_isTry = getItem(position);
        // The placeholder is checked first, so a bare TrackSummary is never judged by isFree or by
        // the paid set.
        if (ts_check_isTry.getId() == -15728655L) {//placeholder item for the album's rich text
            return 3;
        }else if (ts_check_isTry.isFree()) {
            return 0;
        } else if (presenter.paidTrackIds.contains(ts_check_isTry.getId())) {
            return 2;
        } else {
            return 1;
        }
    }

    public RichTextView createHeaderView(AlbumItem album) {
        RichTextView headerView = new RichTextView(presenter.recyclerView.getContext());
        final int paddingLR = DensityUtils.dpToPx(12.0F);
        // 12 dp padding on the sides and top and 50 dp at the bottom; the text width below is the
        // screen width minus both side paddings.
        headerView.setPadding(paddingLR, paddingLR, paddingLR, DensityUtils.dpToPx(50.0F));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerView.setTextColor(0xff666666);
        headerView.setViewWidth(ScreenUtils.getScreenWidth(context)-paddingLR-paddingLR);
        headerView.setRichText(album.getRichIntro());
        return headerView;
    }

}
