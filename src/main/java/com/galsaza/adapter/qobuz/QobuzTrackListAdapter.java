/*
 * Lists tracks in QobuzRowAdapter rows, where a cell tap and the more button each report the row
 * position to their own listener. setTracks and setData do the same thing.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** Tracks of the search and favourites pages: a tap plays, the more button opens the track's options. */
public class QobuzTrackListAdapter extends QobuzRowAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }

    public interface OnItemActionListener {
        void onItemAction(int position);
    }
    private java.util.function.IntConsumer clickListener;
    private java.util.function.IntConsumer optionListener;

    public QobuzTrackListAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setTracks(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setData(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Both click overloads share clickListener, so the one set last wins; a bare null argument
        // is ambiguous between them and needs a cast.
        clickListener = listener == null ? null : listener::onItemClick;
    }

    public void setOnItemClickListener(final OnItemClickListener2 listener) {
        clickListener = listener == null ? null : listener::onItemClick;
    }

    public void setOnItemActionListener(final OnItemActionListener listener) {
        // Setting this gives rows built afterwards a more button; setting null leaves rebuilt rows
        // without one.
        optionListener = listener == null ? null : listener::onItemAction;
    }

    @Override
    View.OnClickListener clickOf(final int position) {
        return clickListener == null ? null : v -> clickListener.accept(position);
    }

    @Override
    View.OnClickListener optionOf(final int position) {
        // Called once per row from the base getView; a null result draws the row with its cell
        // alone.
        return optionListener == null ? null : v -> optionListener.accept(position);
    }
}
