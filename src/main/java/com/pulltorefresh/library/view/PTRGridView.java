/*
 * Wraps a GridView in PullToRefreshBase and builds it from the layout's attributes. The start and
 * end tests reuse PTRListView's static checks, which work on any AbsListView, and the adapter and
 * click setters pass straight through to the inner grid.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/** A GridView inside a pull-to-refresh layout. */
public class PTRGridView extends PullToRefreshBase<GridView> {

    public PTRGridView(Context context) {
        super(context);
    }

    public PTRGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // the grid's own attributes (columns, spacing) come from the layout tag
        GridView grid = new GridView(context, attrs);
        grid.setId(android.R.id.list);
        return grid;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An empty grid, or one not laid out yet, counts as being at both ends, so it can be
        // pulled either way.
        return PTRListView.atStart(refreshableView);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return PTRListView.atEnd(refreshableView);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }
}
