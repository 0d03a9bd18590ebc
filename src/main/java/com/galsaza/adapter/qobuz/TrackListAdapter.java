/*
 * Passes purchased tracks to the QobuzRowAdapter superclass through rows and keeps two position
 * callbacks, one for a row tap and one for the row's option button. Each listener interface is
 * adapted to an IntConsumer, and clickOf and optionOf turn these into handlers for each row.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** The purchased tracks: a tap plays, the more button opens the track's options. */
public class TrackListAdapter extends QobuzRowAdapter {

    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }

    public interface OnItemOptionListener {
        void onItemOption(int position);
    }
    private java.util.function.IntConsumer clickListener;
    private java.util.function.IntConsumer optionListener;

    public TrackListAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setTracks(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setOnItemClickListener2(final OnItemClickListener2 listener) {
        // Storing null clears the callback, so clickOf then returns null.
        clickListener = listener == null ? null : listener::onItemClick;
    }

    public void setOnItemOptionListener(final OnItemOptionListener listener) {
        optionListener = listener == null ? null : listener::onItemOption;
    }

    @Override
    View.OnClickListener clickOf(final int position) {
        return clickListener == null ? null : v -> clickListener.accept(position);
    }

    @Override
    View.OnClickListener optionOf(final int position) {
        // Like clickOf, this is null when no option listener is set, and otherwise a handler that
        // passes this row's position.
        return optionListener == null ? null : v -> optionListener.accept(position);
    }
}
