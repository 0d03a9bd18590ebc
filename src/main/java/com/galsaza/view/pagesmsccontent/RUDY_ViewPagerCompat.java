package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager (source menu, play view, device list). While bScrollLeftRight is false
 * (a loading overlay or a dialog that takes the swipes is up) a finger swipe does not turn the page.
 */
public class RUDY_ViewPagerCompat extends ViewPager {

    public static boolean bScrollLeftRight = true;

    public RUDY_ViewPagerCompat(Context context) {
        super(context);
    }

    public RUDY_ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return bScrollLeftRight && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return bScrollLeftRight && super.onTouchEvent(event);
    }
}
