/*
 * Shows the search page's mixed results in QobuzRowAdapter rows, reporting both a tap and a long
 * tap on each cell by row position.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** The search page's results (albums, tracks, artists, playlists under their headings): a tap opens or plays, a long tap opens a track's options. */
public class SearchResultAdapter extends QobuzRowAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
    private java.util.function.IntConsumer clickListener;
    private java.util.function.IntConsumer longListener;

    public SearchResultAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        // Positions index this list directly, so when it starts with a SearchBoxItem that row is
        // position 0 and the results start at 1.
        rows(items);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener leaves the cells without a click listener of their own.
        clickListener = listener == null ? null : listener::onItemClick;
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        longListener = listener == null ? null : listener::onItemLongClick;
    }

    @Override
    View.OnClickListener clickOf(final int position) {
        return clickListener == null ? null : v -> clickListener.accept(position);
    }

    @Override
    View.OnLongClickListener longClickOf(final int position) {
        // Returning true marks the long press as handled, so Android does not also fire the cell's
        // normal click for the same press.
        return longListener == null ? null : v -> {
            longListener.accept(position);
            return true;
        };
    }
}
