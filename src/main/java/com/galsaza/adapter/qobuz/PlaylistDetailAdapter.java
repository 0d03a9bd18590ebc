/*
 * Lists a playlist's tracks in QobuzRowAdapter rows, overriding both clickOf and optionOf so a
 * row's cell and its more button report the position to separate listeners.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** A playlist's tracks: a tap plays, the more button opens the track's options. */
public class PlaylistDetailAdapter extends QobuzRowAdapter {

    public interface PlaylistItemClickListener {
        void onItemClick(int position);
    }

    public interface PlaylistItemPlayListener {
        void onItemOption(int position);
    }
    private java.util.function.IntConsumer clickListener;
    private java.util.function.IntConsumer optionListener;

    public PlaylistDetailAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setOnItemClickListener(final PlaylistItemClickListener listener) {
        // Null clears the listener; clickOf then returns null and the list's own item click
        // receives the tap.
        clickListener = listener == null ? null : listener::onItemClick;
    }

    public void setOnItemOptionListener(final PlaylistItemPlayListener listener) {
        optionListener = listener == null ? null : listener::onItemOption;
    }

    @Override
    View.OnClickListener clickOf(final int position) {
        return clickListener == null ? null : v -> clickListener.accept(position);
    }

    @Override
    View.OnClickListener optionOf(final int position) {
        // A non-null result makes the base row add the more button, so with no option listener the
        // rows have no more button at all.
        return optionListener == null ? null : v -> optionListener.accept(position);
    }
}
