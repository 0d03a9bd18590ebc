/*
 * Replacement for the vendor's slide-up panel view, which no registry serves: only the members
 * the app calls.
 */
package com.views.view.slideuplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Replacement for the vendor's slide-up panel view (the vendor library is not served): its first
 * child is the content, its second the panel, which rests at the bottom showing panelHeight pixels
 * (collapsed) and is dragged or sent up to cover the content (expanded). While disabled the panel
 * can't be dragged. The listener e hears the slide (a), the collapse (c) and the expand (d).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /** The panel's listener: a while it slides (0 collapsed .. 1 expanded), c collapsed, d expanded. */
    public static class e {
        public void a(View panel, float slideOffset) {
        }

        public void c(View panel) {
        }

        public void d(View panel) {
        }
    }

    private final ViewDragHelper dragHelper;
    private int panelHeight;
    private float slideOffset;
    private boolean expanded;
    private e listener;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setPanelSlideListener(e panelListener) {
        listener = panelListener;
    }

    public void expandPanel() {
        slideTo(1f);
    }

    public void collapsePanel() {
        slideTo(0f);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        return getHeight() - getPaddingBottom() - panelHeight;
    }

    private int topFor(float offset) {
        return (int) (collapsedTop() - offset * (collapsedTop() - getPaddingTop()));
    }

    private void slideTo(float offset) {
        View panel = panel();
        if (panel == null) return;
        if (getHeight() == 0 || !ViewCompat.isLaidOut(this)) {
            // not on screen yet: take the state at once
            onSlide(panel, offset);
            settled(panel);
            requestLayout();
            return;
        }
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topFor(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            settled(panel);
        }
    }

    private void onSlide(View panel, float offset) {
        slideOffset = offset;
        if (listener != null) listener.a(panel, offset);
    }

    private void settled(View panel) {
        boolean nowExpanded = slideOffset >= 0.5f;
        if (nowExpanded == expanded) return;
        expanded = nowExpanded;
        if (listener == null) return;
        if (expanded) listener.d(panel);
        else listener.c(panel);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            int childHeight = height - getPaddingTop() - getPaddingBottom() - (i == 0 ? panelHeight : 0);
            getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = i == 1 ? topFor(slideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return super.onTouchEvent(ev);
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return isEnabled() && child == panel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return collapsedTop() - getPaddingTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(getPaddingTop(), Math.min(top, collapsedTop()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = collapsedTop() - getPaddingTop();
            onSlide(changedView, range <= 0 ? 1f : (float) (collapsedTop() - top) / range);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean up = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topFor(up ? 1f : 0f));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && panel() != null) {
                settled(panel());
            }
        }
    }
}
