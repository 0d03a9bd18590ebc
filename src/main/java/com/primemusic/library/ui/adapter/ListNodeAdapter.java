package com.primemusic.library.ui.adapter;

import android.content.Context;

import com.primemusic.lib.view.adapter.NodeAdapter;

/** Rows of lists that open further lists. */
public class ListNodeAdapter extends NodeAdapter {

    public ListNodeAdapter(Context context) {
        super(context);
    }
}
