/*
 * Passes chart albums to the QobuzRowAdapter superclass through rows, and turns an
 * ItemClickListener into an IntConsumer so that clickOf can build a tap handler for each row that
 * passes the row's position.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

/** The streaming charts' albums. */
public class StreamingChartsAdapter extends QobuzRowAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }
    private java.util.function.IntConsumer clickListener;

    public StreamingChartsAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    public void setItemClickListener(final ItemClickListener listener) {
        clickListener = listener == null ? null : listener::onItemClick;
    }

    @Override
    View.OnClickListener clickOf(final int position) {
        // Returns null when no listener is set; otherwise the handler passes this row's position.
        return clickListener == null ? null : v -> clickListener.accept(position);
    }
}
