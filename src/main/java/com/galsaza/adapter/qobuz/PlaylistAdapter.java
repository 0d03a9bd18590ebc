/*
 * Shows the account's playlists in one of two layouts chosen by editMode: outside edit mode the
 * plain QobuzRowAdapter row, inside it a row built here. The adapter only reads each item's
 * bClickedDel flag and never changes it. The listeners get a row position, and it is up to them to
 * change the flags and refresh the list for the marks and Delete buttons to move.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;

import java.util.List;

/**
 * The account's playlists. Outside edit mode the grid's own item click opens a playlist. In edit
 * mode each row has a "−" mark (the delete-status listener marks that row), a marked row shows a
 * Delete button (the show-delete listener asks to delete it), and a tap on a row's title clears
 * the marks (the refresh listener).
 */
public class PlaylistAdapter extends QobuzRowAdapter {

    public interface DeleteStatusListener {
        void onDeleteStatus(int position);
    }

    public interface ShowDeleteListener {
        void onShowDelete(int position);
    }

    public interface RefreshListener {
        void onRefresh(int position);
    }

    private boolean editMode;
    private DeleteStatusListener deleteStatusListener;
    private ShowDeleteListener showDeleteListener;
    private RefreshListener refreshListener;

    public PlaylistAdapter(Context context, Fragment fragment) {
        super(context);
    }

    public void setItems(List<? extends QobuzBaseItem> items) {
        rows(items);
    }

    /**
     * Redraws at once, so every visible row switches layout without waiting for a data change.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setDeleteStatusListener(DeleteStatusListener listener) {
        deleteStatusListener = listener;
    }

    public void setShowDeleteListener(ShowDeleteListener listener) {
        showDeleteListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // clickOf is not overridden here, so these cells carry no click listener of their own and
        // the grid's item click receives the tap.
        if (!editMode) return super.getView(position, convertView, parent);
        // Edit rows are always built new, so a recycled view from the other layout is never reused
        // here.
        LinearLayout row = new LinearLayout(context);
        TextView mark = new TextView(context);
        mark.setPadding(16, 20, 16, 20);
        mark.setText("\u2212");
        mark.setOnClickListener(v -> {
            if (deleteStatusListener != null) deleteStatusListener.onDeleteStatus(position);
        });
        row.addView(mark);
        TextView title = new TextView(context);
        title.setPadding(16, 20, 16, 20);
        title.setText(items.get(position).title);
        title.setOnClickListener(v -> {
            if (refreshListener != null) refreshListener.onRefresh(position);
        });
        // The title takes the spare width, which pushes the Delete button, when there is one, to
        // the row's right end.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        QobuzBaseItem item = items.get(position);
        // Only QobuzPlaylistItem rows with bClickedDel set get the button; items of other types
        // never do.
        if (item instanceof QobuzPlaylistItem && ((QobuzPlaylistItem) item).bClickedDel) {
            TextView delete = new TextView(context);
            delete.setPadding(16, 20, 16, 20);
            delete.setText("Delete");
            delete.setOnClickListener(v -> {
                if (showDeleteListener != null) showDeleteListener.onShowDelete(position);
            });
            row.addView(delete);
        }
        return row;
    }
}
