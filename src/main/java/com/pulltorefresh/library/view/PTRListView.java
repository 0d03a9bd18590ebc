/*
 * Wraps a ListView in PullToRefreshBase and answers the start and end tests that the base class
 * asks during a drag. atStart and atEnd are package-static, so PTRGridView applies the same tests
 * to its grid.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView inside a pull-to-refresh layout. */
public class PTRListView extends PullToRefreshBase<ListView> {

    public PTRListView(Context context) {
        super(context);
    }

    public PTRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        // The pull indicator is the list's first row, as in the library: item positions start at 1.
        list.addHeaderView(new View(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return atStart(refreshableView);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return atEnd(refreshableView);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }

    static boolean atStart(AbsListView list) {
        // With no items or no rows laid out there is nothing to scroll, so the list counts as at
        // its start and a pull is allowed.
        if (list.getCount() == 0 || list.getChildCount() == 0) return true;
        // The first row must be position 0 and fully shown, with its top not above the top
        // padding. E.g. with top padding 8, a first row whose top is 3 has been scrolled 5 px and
        // blocks the pull.
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getListPaddingTop();
    }

    static boolean atEnd(AbsListView list) {
        int count = list.getCount();
        if (count == 0 || list.getChildCount() == 0) return true;
        // getCount includes the blank header row, so a list of 20 items has count 21 and ends at
        // position 20. The last child's bottom must also sit inside the bottom padding.
        return list.getLastVisiblePosition() == count - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom()
                <= list.getHeight() - list.getListPaddingBottom();
    }
}
