/*
 * Turns TrackAdapter's view types into row views: 1 and 2 get their own holders, 3 gets the
 * album's rich-text view, and 0 or any other value gets a plain TrackItemView.
 */
package com.jaltalor.platform.flavor.album.detail;

import android.view.View;

import com.jaltalor.platform.flavor.wifi.album.adapter.item.TrackItemView;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;

class TrackViewFactory extends BaseRecyclerAdapter.BaseItemViewCreator {
    final TrackAdapter adapter;

    TrackViewFactory(TrackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View createView(int viewType) {
        // The rich-text row is built from the presenter's album.
        if(viewType == 1) return new AlbumDetailFragment.TrackViewHolder(adapter.context, adapter.settings);
        else if(viewType == 2) return new AlbumDetailFragment.TryListenItemHolder(adapter.context, adapter.settings);
        else if(viewType == 3) return adapter.createHeaderView(adapter.presenter.getAlbum());
        return new TrackItemView<>(adapter.context, adapter.settings);
    }
    
}
