/*
 * A ViewPager whose swiping can be switched off; it starts with swiping off, and
 * setForbidScroll(false) restores normal paging.
 */
package com.zentalia.wiimu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class XViewPager extends ViewPager {

    private boolean forbidScroll = true;

    public XViewPager(Context context) {
        super(context);
    }

    public XViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (forbidScroll) {
            // Returning false here and in onTouchEvent leaves touches to the pages' children and
            // never drags; setCurrentItem still changes pages.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (forbidScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setForbidScroll(boolean forbidScroll) {
        this.forbidScroll = forbidScroll;
    }
}
