/*
 * Extends the base adapter's onBound to put a click listener on each child whose id is listed by
 * childClickIds. Each listener reports the child view and row position to one shared
 * OnChildClickListener.
 */
package com.jaltalor.platform.ui.base.adapter;

import android.content.Context;
import android.view.View;


/** An adapter whose rows have clickable children (views named by childClickIds). */
public abstract class ChildClickAdapter<T> extends BaseRecyclerAdapter<T> {
    private OnChildClickListener onChildClickListener;

    public ChildClickAdapter(Context context) {
        super(context);
    }

    public interface OnChildClickListener {
        void onChildClick(View view, int position);
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    protected abstract int[] childClickIds();

    @Override
    protected void onBound(final int position, View view) {
        for (int id : childClickIds()) {
            View child = view.findViewById(id);
            // Ids missing from a row's layout are skipped. The listener is read at click time, so
            // setting it after binding still works.
            if (child != null) child.setOnClickListener(v -> {
                if (onChildClickListener != null) onChildClickListener.onChildClick(v, position);
            });
        }
    }
}
