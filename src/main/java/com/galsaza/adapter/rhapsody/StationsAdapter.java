package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.Station;

import java.util.List;

/** Rows of Napster stations; a row's more button hands its position and the list to the page's listener. */
public class StationsAdapter extends RhapsodyRowAdapter<Station> {
    public interface OnMoreClickListener {
        void onMoreClick(int position, List<Station> stations);
    }

    private OnMoreClickListener moreClickListener;

    public StationsAdapter(Fragment fragment) {
        super(fragment);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    @Override
    protected boolean hasMore() {
        return moreClickListener != null;
    }

    @Override
    protected void onMore(int position) {
        moreClickListener.onMoreClick(position, items);
    }
}
