/*
 * Holds one row view of a CommonAdapter and sets the text and text colour of its children by id,
 * returning the holder so calls can be chained.
 */
package com.zentalia.wiimu.common.widget.adapter.recyclerview.holder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/** A row of a CommonAdapter, with setters for its views by id. */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The id must name a TextView in the row, because the found view is cast without a check.
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        ((TextView) itemView.findViewById(viewId)).setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        return this;
    }
}
