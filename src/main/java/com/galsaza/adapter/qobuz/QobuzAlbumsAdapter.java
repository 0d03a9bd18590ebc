/*
 * Shows album search results in QobuzRowAdapter rows and routes a cell tap, by row position, to
 * the page's listener.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** Albums found by the search. */
public class QobuzAlbumsAdapter extends QobuzRowAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }
    private java.util.function.IntConsumer clickListener;

    public QobuzAlbumsAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setOnItemClickListener(final ItemClickListener listener) {
        clickListener = listener == null ? null : listener::onItemClick;
    }

    @Override
    View.OnClickListener clickOf(final int position) {
        // Each row gets its own lambda with its position captured; a null result leaves the cell
        // without a listener, so the list's item click handles the tap.
        return clickListener == null ? null : v -> clickListener.accept(position);
    }
}
