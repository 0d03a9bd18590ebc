/*
 * Lets the user dismiss a screen by swiping right. onInterceptTouchEvent records where the finger
 * went down and takes the gesture from the children once the finger has moved right beyond the
 * touch slop. onTouchEvent then scrolls the content with the finger and, on release, springs it
 * back and reports a finish through the listener. downX and sliding are shared between the two
 * touch methods.
 */
package com.galsaza.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The lock screen's root: a swipe to the right moves its content along with the finger; let go past
 * half its width and the listener hears onSlidingFinish, else the content springs back.
 */
public class SlidingFinishLayout extends RelativeLayout {

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    /**
     * The distance in pixels, scaled for the screen, that a finger must move before the move
     * counts as a swipe.
     */
    private final int touchSlop;
    private OnSlidingFinishListener listener;
    private float downX;
    private boolean sliding;

    public SlidingFinishLayout(Context context) {
        this(context, null);
    }

    public SlidingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingFinishListener(OnSlidingFinishListener finishListener) {
        listener = finishListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            sliding = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getRawX() - downX > touchSlop) {
            sliding = true;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Negative offsets are clamped to 0, so dragging left of the start never moves the
        // content; for example, down at 100 and a move to 60 gives dx 0.
        float dx = Math.max(0, ev.getRawX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative scroll x shifts the content right by dx; a 300 px drag gives
                // scrollTo(-300, 0).
                scrollTo(-(int) dx, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                scrollTo(0, 0);
                // Only UP can finish, never CANCEL: with a width of 1080, a release at dx 600
                // passes 540 and calls the listener, while dx 500 only springs back.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 2f && listener != null) {
                    listener.onSlidingFinish();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
