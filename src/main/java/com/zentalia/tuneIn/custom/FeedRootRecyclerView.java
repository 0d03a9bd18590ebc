package com.zentalia.tuneIn.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The TuneIn home page's list of sections. */
public class FeedRootRecyclerView extends RecyclerView {
    public FeedRootRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
