/*
 * Holds one row view of a MultiItemAdapter and sets its children by id; each setter returns the
 * holder so calls can be chained.
 */
package com.zentalia.wiimu.common.widget.adapter.recyclerview.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a MultiItemAdapter, with setters for its views by id. */
public class RecyclerHolder extends RecyclerView.ViewHolder {

    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    public RecyclerHolder setText(int viewId, CharSequence text) {
        View v = itemView.findViewById(viewId);
        // An id that is missing, or that names a view other than a TextView, is ignored.
        if (v instanceof TextView) ((TextView) v).setText(text);
        return this;
    }

    public RecyclerHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View v = itemView.findViewById(viewId);
        if (v != null) v.setOnClickListener(listener);
        return this;
    }
}
