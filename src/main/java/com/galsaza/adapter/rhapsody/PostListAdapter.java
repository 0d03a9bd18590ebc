package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.FeaturedItem;

/** Rows of Napster editorial posts. */
public class PostListAdapter extends RhapsodyRowAdapter<FeaturedItem> {
    public PostListAdapter(Fragment fragment) {
        super(fragment);
    }

    /** how the posts are shown (the pages' kinds) */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }
}
