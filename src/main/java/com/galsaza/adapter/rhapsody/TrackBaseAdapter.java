/*
 * Gives Napster track lists a more button that appears once either a more-click listener or a
 * page-load listener is set. A tap calls both listeners, passing the row's position and the whole
 * track list.
 */
package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.List;

/** Rows of Napster tracks; a row's more button hands its position and the list to the page's listener. */
public abstract class TrackBaseAdapter extends RhapsodyRowAdapter<RhapsodyTrack> {
    public interface OnMoreClickListener {
        void onMoreClick(int position, List<RhapsodyTrack> tracks);
    }

    private OnMoreClickListener moreClickListener;
    private RhapsodyPageLoader.PageLoadListener pageLoadListener;

    protected TrackBaseAdapter(Fragment fragment) {
        super(fragment);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    public void setPageLoadListener(RhapsodyPageLoader.PageLoadListener listener) {
        pageLoadListener = listener;
    }

    @Override
    protected boolean hasMore() {
        return moreClickListener != null || pageLoadListener != null;
    }

    @Override
    protected void onMore(int position) {
        // When both listeners are set, the more-click listener runs first and the page-load
        // listener second; each receives the same list the adapter holds.
        if (moreClickListener != null) moreClickListener.onMoreClick(position, items);
        if (pageLoadListener != null) pageLoadListener.onPageLoaded(position, items);
    }
}
