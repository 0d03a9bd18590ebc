/*
 * Copies the given sub-genres, minus one index, into its own list and shows them with
 * RhapsodyRowAdapter's row; a tap gives the listener the position and that filtered list.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.rhapsody.Genre;

import java.util.ArrayList;
import java.util.List;

/**
 * A genre's sub-genres in a grid, without the one at position removeLast (-1: all of them); a tap
 * hands the position and the list to the listener.
 */
public class TagChildAdapter extends RhapsodyRowAdapter<Genre> {
    public interface OnTagClickListener {
        void onTagClick(int position, List<Genre> genres);
    }

    private OnTagClickListener tagClickListener;

    public TagChildAdapter(List<? extends Genre> genres, int removeLast) {
        super(null);
        List<Genre> shown = new ArrayList<>();
        if (genres != null) {
            // Example: four genres with removeLast 2 keep indexes 0, 1 and 3, so row 2 holds the
            // old index 3, and listener positions refer to the filtered list.
            for (int i = 0; i < genres.size(); i++) if (i != removeLast) shown.add(genres.get(i));
        }
        setData(shown);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The tap handler is attached only if a listener is already set when the row is drawn.
        if (tagClickListener != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagClickListener.onTagClick(position, items);
                }
            });
        }
        return row;
    }
}
