package com.zentalia.wiimu.common.widget.adapter.recyclerview;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Inflates list item views ahead of need: prepare inflates a few rows of a layout while the list
 * is being set up, and inflate hands those out before inflating new ones.
 */
public class ItemViewHelper {

    private static final int PREPARED_ROWS = 4;

    private final SparseArray<Deque<View>> prepared = new SparseArray<>();

    public void prepare(ViewGroup parent, int layoutId) {
        if (parent == null || layoutId == 0) return;
        Deque<View> rows = rowsOf(layoutId);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        while (rows.size() < PREPARED_ROWS) {
            rows.add(inflater.inflate(layoutId, parent, false));
        }
    }

    public View inflate(ViewGroup parent, int layoutId) {
        View row = rowsOf(layoutId).poll();
        if (row != null && row.getContext() == parent.getContext()) {
            return row;
        }
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    private Deque<View> rowsOf(int layoutId) {
        Deque<View> rows = prepared.get(layoutId);
        if (rows == null) {
            rows = new ArrayDeque<>();
            prepared.put(layoutId, rows);
        }
        return rows;
    }
}
