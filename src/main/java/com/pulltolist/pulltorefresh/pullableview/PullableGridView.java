/*
 * Reports each end of the grid as pullable exactly when the grid can scroll no further that way,
 * so PullToRefreshLayout can start a drag there.
 */
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.pulltolist.pulltorefresh.Pullable;

/** A GridView for PullToRefreshLayout. */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // canScrollVertically(-1) is false at the top, and also when the grid has nothing to
        // scroll.
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return !canScrollVertically(1);
    }
}
