package com.galsaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that leaves touches inside one of its views (setListView: a wheel picker that
 * scrolls itself) to that view instead of scrolling the page.
 */
public class MyScrollView extends ScrollView {

    private View listView;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(View listView) {
        this.listView = listView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listView != null) {
            int[] at = new int[2];
            listView.getLocationOnScreen(at);
            float x = ev.getRawX();
            float y = ev.getRawY();
            if (x >= at[0] && x < at[0] + listView.getWidth() && y >= at[1] && y < at[1] + listView.getHeight()) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
