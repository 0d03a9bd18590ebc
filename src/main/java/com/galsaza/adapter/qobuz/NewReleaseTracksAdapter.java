/*
 * Builds an album's track rows by hand, each pairing a numbered title with a more button, and each
 * part reports the row position to its own listener. Nothing is recycled: every getView call makes
 * a fresh row with fresh listeners.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

/** An album page's tracks: a tap on a title plays it, the row's more button opens its options. */
public class NewReleaseTracksAdapter extends BaseAdapter {

    public interface OnTrackClickListener {
        void onTrackClick(int position);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    private final Context context;
    private List<QobuzBaseItem> tracks = new ArrayList<>();
    private OnTrackClickListener trackListener;
    private OnMoreClickListener moreListener;

    public NewReleaseTracksAdapter(Context context) {
        this.context = context;
    }

    public void setTracks(List<QobuzBaseItem> tracks) {
        // Keeps the caller's list, not a copy, and turns null into an empty list; nothing is
        // redrawn from here.
        this.tracks = tracks == null ? new ArrayList<>() : tracks;
    }

    public void setOnTrackClickListener(OnTrackClickListener listener) {
        trackListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreListener = listener;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so the position captured by both click lambdas is always the row
        // being drawn.
        LinearLayout row = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setPadding(16, 24, 16, 24);
        // Numbering is one-based: position 0 with the title "Intro" reads "1. Intro".
        title.setText((position + 1) + ". " + tracks.get(position).title);
        title.setOnClickListener(v -> {
            if (trackListener != null) trackListener.onTrackClick(position);
        });
        // Width 0 with weight 1 gives the title all the width the more button leaves, while the
        // button keeps its wrapped width.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView more = new TextView(context);
        more.setPadding(16, 24, 16, 24);
        more.setText("\u22EF");
        more.setOnClickListener(v -> {
            if (moreListener != null) moreListener.onMoreClick(position);
        });
        row.addView(more);
        return row;
    }
}
