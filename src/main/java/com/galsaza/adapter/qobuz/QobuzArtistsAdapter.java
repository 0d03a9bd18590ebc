/*
 * Shows artists in QobuzRowAdapter rows; two listener types with the same method both feed one
 * click field.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** Artists of the search and favourites pages. */
public class QobuzArtistsAdapter extends QobuzRowAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ArtistClickListener {
        void onItemClick(int position);
    }
    private java.util.function.IntConsumer clickListener;

    public QobuzArtistsAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setOnItemClickListener(final ItemClickListener listener) {
        // Both overloads write clickListener, so whichever was set last wins. A bare null argument
        // fits both overloads and does not compile; a cast picks one, and either one clears the
        // field.
        clickListener = listener == null ? null : listener::onItemClick;
    }

    public void setOnItemClickListener(final ArtistClickListener listener) {
        clickListener = listener == null ? null : listener::onItemClick;
    }

    @Override
    View.OnClickListener clickOf(final int position) {
        return clickListener == null ? null : v -> clickListener.accept(position);
    }
}
