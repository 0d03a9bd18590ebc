/*
 * Reports the list's ends as pullable the way PullableGridView does, and adds two flags, both true
 * by default, that can veto the pull at either end whatever the scroll position.
 */
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pulltolist.pulltorefresh.Pullable;

/** A ListView for PullToRefreshLayout whose pulling at either end can be switched off. */
public class PullableListViewWithControl extends ListView implements Pullable {

    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableListViewWithControl(Context context) {
        super(context);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        // The flag and the scroll position must both agree, so with the flag off the start never
        // reports pullable, even when the list is at its top.
        return canPullDown && !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && !canScrollVertically(1);
    }
}
