package com.galsaza.view.pagesmsccontent.radionet.support;

import android.content.Context;

import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemAdapter;

/** The main page's category grids (genres, topics, countries ...): each entry by name, as a category's list shows them. */
public class PlaylistAdapter extends RadioItemAdapter {

    /** maxCount: the most rows shown; -1 for all. */
    public PlaylistAdapter(Context context, String kind, int maxCount) {
        super(context, maxCount);
    }
}
