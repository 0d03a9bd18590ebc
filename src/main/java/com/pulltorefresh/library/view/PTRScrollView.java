/*
 * Wraps a ScrollView in PullToRefreshBase. Children from the layout land inside the scroll view
 * through the base's addView, and the scroll offset decides when each end may be pulled.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView inside a pull-to-refresh layout. */
public class PTRScrollView extends PullToRefreshBase<ScrollView> {

    public PTRScrollView(Context context) {
        super(context);
    }

    public PTRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scroll = new ScrollView(context);
        // Stretches a short child to the viewport's height.
        scroll.setFillViewport(true);
        return scroll;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = refreshableView.getChildAt(0);
        // At the end once the visible bottom reaches the child's bottom: a 1200 px child in an 800
        // px view reaches its end at scrollY 400.
        return child == null || refreshableView.getScrollY() + refreshableView.getHeight() >= child.getHeight();
    }
}
