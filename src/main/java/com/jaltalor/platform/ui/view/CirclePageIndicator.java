/*
 * Draws one circle per adapter page as a row centred in the view, filling the circle of the
 * pager's current item and outlining the rest. setViewPager links the pager and registers a
 * listener that only asks for a redraw on each page selection; onDraw reads the page count and
 * current item from the pager on every pass.
 */
package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots, one per page of a pager; the current page's dot is filled. */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before setViewPager or while the pager has no adapter.
        if (pager == null || pager.getAdapter() == null) return;
        int count = pager.getAdapter().getCount();
        // The radius is a quarter of the view height and dots sit four radii apart centre to
        // centre: in a 40 px high view r is 10 and centres are 40 px apart.
        float r = getHeight() / 4f;
        float step = r * 4;
        // The first centre leaves equal margins: with 3 pages in a 200 px wide view, x = (200 -
        // 80) / 2 = 60, so centres fall at 60, 100 and 140.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == pager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, r, paint);
        }
    }
}
