/*
 * Flattens a similar-artists result into one list, in the order primary, secondary, tertiary, then
 * extra, and shows it with RhapsodyRowAdapter's row. getView adds a tap handler that gives the
 * listener the artist object at that position.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodySimilarArtists;

import java.util.ArrayList;
import java.util.List;

/** The artists similar to one artist, closest first; a tap hands the artist to the listener. */
public class SimilarArtistAdapter extends RhapsodyRowAdapter<RhapsodyArtist> {
    public interface OnArtistClickListener {
        void onArtistClick(RhapsodyArtist artist);
    }

    private OnArtistClickListener artistClickListener;

    public SimilarArtistAdapter(Fragment fragment, RhapsodySimilarArtists similar) {
        super(fragment);
        List<RhapsodyArtist> all = new ArrayList<>();
        // Null groups are skipped; similar itself must not be null.
        for (List<RhapsodyArtist> part : java.util.Arrays.asList(similar.primaryArtists, similar.secondaryArtists,
                similar.tertiaryArtists, similar.extraArtists)) {
            if (part != null) all.addAll(part);
        }
        // Example: two primary artists and one extra artist give three rows, with positions 0 and
        // 1 primary and position 2 extra.
        setData(all);
    }

    public void setOnArtistClickListener(OnArtistClickListener listener) {
        artistClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads items at tap time, so the listener gets whatever artist the data holds at
                // that position then.
                if (artistClickListener != null) artistClickListener.onArtistClick(items.get(position));
            }
        });
        return row;
    }
}
