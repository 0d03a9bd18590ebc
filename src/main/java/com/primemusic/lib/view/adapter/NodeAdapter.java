package com.primemusic.lib.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.bean.NodeInfo;

/** Rows of lists to open: each node's title and its subtitle. */
public class NodeAdapter extends BaseNodeAdapter {

    public NodeAdapter(Context context) {
        super(context);
    }

    @Override
    protected String subtitleOf(NodeInfo node) {
        return node.getSubtitle();
    }
}
